// Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.sso.SsoHandler, which is not
// served here. No Weibo sign-in is reachable here: authorize reports a WeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available here"));
    }
}
