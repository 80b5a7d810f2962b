package com.fenbenix.sdk.account.third;

import android.content.Intent;

/** A third-party sign-in (Facebook, Google, Twitter) that logs in, binds and unbinds through the account server. */
public interface ThirdLoginSdkDelegate {
    boolean isThis(int mode);

    void login(Object activity, ThirdSdkLoginCallback callback);

    void bind(Object activity, ThirdSdkLoginCallback callback);

    void unbind(Object activity, ThirdSdkUnbindCallback callback);

    void exit();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
