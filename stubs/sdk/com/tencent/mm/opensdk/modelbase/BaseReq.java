/*
 * Stand-in for the WeChat SDK (sign-in and pay service, which cannot be had here): the request
 * base type, members the app uses only.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
