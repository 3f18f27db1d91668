/*
 * Stand-in for the QQ SDK (sign-in service, which cannot be had here): the answer listener.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
