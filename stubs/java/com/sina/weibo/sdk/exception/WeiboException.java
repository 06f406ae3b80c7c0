// Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.exception.WeiboException, which is
// not served here: the error that WeiboAuthListener.onWeiboException receives.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
