package com.qualazo.huatangji.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * True when str is neither null nor "".
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Two digits at least: 3 gives "03", 12 gives "12".
     */
    public static String format(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
