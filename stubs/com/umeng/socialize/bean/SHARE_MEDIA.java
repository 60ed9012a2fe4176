// Stand-in for UMeng social (com.umeng.socialize.bean.SHARE_MEDIA): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /** WeChat: sign-in and sharing to a chat. */
    WEIXIN,
    /** WeChat Moments: sharing only. */
    WEIXIN_CIRCLE
}
