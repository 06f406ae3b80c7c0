// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.listener.SocializeListeners,
// which is not served here: the share and sign-in callback interfaces.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    public interface UMAuthListener {
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(Exception e, SHARE_MEDIA platform);
    }
}
