package com.fenbenix.sdk.account.listener;

/** Told when the last email was removed from the login history. */
public interface UserHistoryListener {
    void onHistoryCleared();
}
