package com.fenbenix.sdk.account.request;

/** The answer of an account request: the body of a 200, or the error and its code. */
public interface HttpCallback<T> {
    void onResponedFail(Throwable t, int code);

    void onResponseSuccess(T result);
}
