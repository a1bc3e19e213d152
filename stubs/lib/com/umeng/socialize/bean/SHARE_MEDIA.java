/*
 * Stand-in for the Umeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA (SDK not served by
 * Maven Central): the platforms the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
