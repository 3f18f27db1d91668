/*
 * Turns an IUiListener completion into parsed JSON passed to doComplete, an empty hook for
 * subclasses; parse failures and any other exception, including one thrown in doComplete or a null
 * response, go to onError with code 0, which is also empty.
 */
package com.pelvofen.yunshangcanting.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        try {
            JSONObject obj = new JSONObject(response.toString());
            doComplete(obj);
        } catch (JSONException e) {
            onError(new UiError(0, "解析JSON失败", e.getMessage()));
        } catch (Exception e) {
            onError(new UiError(0, "登录失败", e.getMessage()));
        }
    }

    protected void doComplete(JSONObject values) {
    }

    @Override
    public void onError(UiError uiError) {
    }

    @Override
    public void onCancel() {
    }
}
