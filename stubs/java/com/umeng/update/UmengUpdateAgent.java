// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent, which is not served here.
// No update service is reachable here: every call does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDefault() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
    }
}
