// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface, which is not served
// here. No push service is reachable here: there is no registration ID and the calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    /** "": no push service here. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
