package com.zaltavik.analysis.sdk.api;

/** Receives the user id the analytics server gave, or why there is none. */
public interface GetUerIdListener {
    void onSuccess(String userId);

    void onFail(String errorMsg);
}
