package com.fenbenix.sdk.account.third;

/** The result of a third-party unbind. */
public interface ThirdSdkUnbindCallback {
    void onSuccess(String result);

    void onFail(Throwable throwable, int code);
}
