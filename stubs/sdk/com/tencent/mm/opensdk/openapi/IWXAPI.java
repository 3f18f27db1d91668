/*
 * Stand-in for the WeChat SDK (sign-in and pay service, which cannot be had here): the API the
 * app calls; WXAPIFactory makes the plain stand-in behind it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
