// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService, which is not
// served here. No share or sign-in service is reachable here: every share ends with the error code
// -1 and every sign-in with an error.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

public class UMSocialService {

    private String shareContent;
    private String targetUrl;
    private String title;

    UMSocialService() {
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Reports the share as failed (-1): no share service is reachable here. listener may be null. */
    public void postShare(Context context, SHARE_MEDIA media, SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(media, -1, new SocializeEntity());
        }
    }

    /** Reports an error: no sign-in service is reachable here. */
    public void doOauthVerify(Context context, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onError(new Exception("Sign-in with " + media + " is not available here"), media);
    }
}
