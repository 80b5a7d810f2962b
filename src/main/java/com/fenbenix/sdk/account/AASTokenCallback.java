package com.fenbenix.sdk.account;

/** Receives the signed token of the logged-in user, or why the login failed. */
public interface AASTokenCallback {
    void onUserTokenLoginSuccess(String token, int loginMode);

    void onUserTokenLoginFailed(int code, String message);
}
