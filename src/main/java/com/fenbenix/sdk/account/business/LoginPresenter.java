/*
 * Login actions: account login, register-or-bind with password confirmation, and guest login.
 */
package com.fenbenix.sdk.account.business;

import com.fenbenix.sdk.account.data.user.LoginUser;

public interface LoginPresenter {
    void accountLogin(String userName,String password);
    void accountRegistOrBind(String userName,String password,String passwordConfirm);
    void guestLogin(LoginUser user);
}
