/*
 * Stand-in for the Tencent QQ open SDK: the listener told how a QQ share or sign-in ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
