// Stand-in for Tencent MTA's com.tencent.stat.StatService, which is not served here. No analytics
// service is reachable here: starting it fails with MtaSDkException.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String version) throws MtaSDkException {
        throw new MtaSDkException("MTA is not available here");
    }
}
