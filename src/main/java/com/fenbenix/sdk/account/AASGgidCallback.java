package com.fenbenix.sdk.account;

/** Receives the game guest id of the logged-in user, or why the login failed. */
public interface AASGgidCallback {
    void onGameGuestIdLoginSuccess(String ggid, int loginMode);

    void onGameGuestIdLoginFailed(int code, String message);
}
