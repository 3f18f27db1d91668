/*
 * Stand-in for the QQ SDK (sign-in service, which cannot be had here). QQ is not on this device:
 * there is never a session, login answers the listener with an error, and request throws the
 * SDK's network exception.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not available", null));
        return ERROR_QQ_NOT_INSTALLED;
    }

    public JSONObject request(String graphPath, Bundle params, String httpMethod)
            throws java.io.IOException, org.json.JSONException,
            HttpUtils.NetworkUnavailableException, HttpUtils.HttpStatusException {
        throw new HttpUtils.NetworkUnavailableException("QQ not available");
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
