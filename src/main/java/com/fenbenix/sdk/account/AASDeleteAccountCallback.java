package com.fenbenix.sdk.account;

/** Receives the result of deleting the current account. */
public interface AASDeleteAccountCallback {
    void onDeleteAccountSuccess(String ggid, int loginMode);

    void onDeleteAccountFailed(int code, String message);
}
