// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA, which is not served
// here: the share targets the project names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
