// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 success, -1 error, -2 cancelled by the user. */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
