// Stand-in for UMeng social (com.umeng.socialize.UMShareConfig): sign-in options.
package com.umeng.socialize;

public class UMShareConfig {
    /** The stand-in's getPlatformInfo always signs in first, so this changes nothing. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
