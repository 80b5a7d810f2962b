package com.fenbenix.sdk.account.third;

import com.fenbenix.sdk.account.business.LoginRequestCallback;

/** The result of a third-party unbind: the account server's answer. */
public interface ThirdSdkUnbindCallback extends LoginRequestCallback<String> {
}
