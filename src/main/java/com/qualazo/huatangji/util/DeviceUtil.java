package com.qualazo.huatangji.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    /**
     * The device's IMEI, or "" when the system does not give it to this app.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * True when external storage is mounted.
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
