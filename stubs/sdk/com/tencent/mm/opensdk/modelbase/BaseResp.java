/*
 * Stand-in for the WeChat SDK (sign-in and pay service, which cannot be had here): the response
 * base type, members the app uses only.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_AUTH_DENIED = -4;
    }
}
