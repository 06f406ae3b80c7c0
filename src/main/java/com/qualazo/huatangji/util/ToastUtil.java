/*
 * Shows a long-duration toast in the middle of the screen, from either a text string or a string
 * resource id.
 */
package com.qualazo.huatangji.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 常用通用工具类
 */
public class ToastUtil {

    /**
     * toast 显示
     * Gravity -> 居中
     */
    public static void show(Context context, String info) {

        Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        // Zero offsets keep it exactly centred instead of at the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * toast 显示
     * Gravity -> 居中
     */
    public static void show(Context context, int info) {

        Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
