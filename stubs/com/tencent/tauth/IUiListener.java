// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: only what the app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
