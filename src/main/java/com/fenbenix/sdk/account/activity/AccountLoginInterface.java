package com.fenbenix.sdk.account.activity;

import com.fenbenix.sdk.account.data.user.LoginUser;

/** The result of a login. */
public interface AccountLoginInterface {
    void onUserLoginSuccessed(LoginUser loginUser);

    void onUserLoginFailed(int errorCode);
}
