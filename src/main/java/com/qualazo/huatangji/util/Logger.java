/*
 * Thin wrapper that passes debug and warning messages unchanged to Android's Log.d and Log.w.
 */
package com.qualazo.huatangji.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
