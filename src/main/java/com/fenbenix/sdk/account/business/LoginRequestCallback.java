/*
 * Receives a login request's outcome: a typed result or a failure code.
 */
package com.fenbenix.sdk.account.business;

/**
 * 为了统一处理回调，请实现一个callback处理登录请求的结果
 *
 */
public interface LoginRequestCallback<T> {

    void onFail(Throwable t, int code);

    void onSuccess(T result);
}
