/*
 * Wraps one private SharedPreferences file and reads or writes single string and boolean values in
 * it.
 */
package com.qualazo.huatangji.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class PreferencesUtils {

    private SharedPreferences preferences;

    /**
     * @param name the preferences file name ("config")
     */
    public PreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and each put uses its own editor, so
        // the value is stored before the method returns.
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
