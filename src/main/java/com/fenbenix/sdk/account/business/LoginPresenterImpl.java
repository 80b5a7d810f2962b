/*
 * Each public method starts a request, times it and, on the answer, updates LoginUserManager and
 * logs the outcome with AccountLog. It then calls the listener with the logged-in user or the
 * error code. Email login and registration share emailLoggedIn, which records the email account
 * and puts the address in the history. Guest login chooses between registering a new guest and
 * logging in an existing one by the given user's ggid. No thread switching happens here, so the
 * listener is called on whatever thread LoginRequest answers on.
 */
package com.fenbenix.sdk.account.business;

import android.text.TextUtils;

import com.fenbenix.sdk.account.activity.AccountLoginInterface;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

/**
 * Guest and email logins and email registration through LoginRequest; the user is kept by
 * LoginUserManager and the result goes to the listener. Passwords arrive as their MD5.
 */
public class LoginPresenterImpl implements LoginPresenter {
    /**
     * Receives every result from this presenter, both successes and failures.
     */
    private final AccountLoginInterface listener;

    public LoginPresenterImpl(AccountLoginInterface listener) {
        this.listener = listener;
    }

    @Override
    public void accountLogin(final String userName, final String password) {
        // The start time gives the duration that is logged for both success and failure, for
        // example 1200 when the answer comes 1.2 s later.
        final long st = System.currentTimeMillis();
        LoginRequest.accountLogin(userName, password, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult data) {
                LoginUser user = emailLoggedIn(data, userName, password);
                // The first argument is the login mode, 2 for email, matching Account's mode
                // numbers. guestLogin logs 1.
                AccountLog.logLoginSuccess1(2, System.currentTimeMillis() - st);
                listener.onUserLoginSuccessed(user);
            }

            @Override
            public void onFail(Throwable t, int code) {
                AccountLog.logLoginFail1(2, System.currentTimeMillis() - st, String.valueOf(code));
                listener.onUserLoginFailed(code);
            }
        });
    }

    /** Keeps the email account of the user the server answered for, and the email in the history. */
    private static LoginUser emailLoggedIn(TokenRequestResult data, String userName, String password) {
        // Mode 2 is not MODE_FBULT, so onAccountLoginSuccess has already called ensureAccount(2),
        // and the lookup below cannot return null.
        LoginUser user = LoginUserManager.onAccountLoginSuccess(2, data.getGgid(), data.getSignedRequest(), data.getAtoken());
        Account account = user.findAccountByMode(2);
        // The name and password hash passed in replace the stored ones on every successful login.
        account.accountName = userName;
        account.accountPwd = password;
        account.isVerifiedEmail = data.isVerifiedEmail();
        account.verifyEmail = data.getVerifyEmail();
        // onAccountLoginSuccess saved to preferences before the account fields above were set. The
        // save inside addHistoryUser is what writes them.
        LoginUserManager.addHistoryUser(userName);
        return user;
    }

    /** Registers the email, bound to the current guest when there is one. */
    @Override
    public void accountRegistOrBind(final String userName, final String password, String passwordConfirm) {
        // The check runs only when a confirmation is given. A mismatch fails at once with
        // AAS_REGISTER_ERROR, without sending a request and without logging.
        if (passwordConfirm != null && !passwordConfirm.equals(password)) {
            listener.onUserLoginFailed(AASErrors.AAS_REGISTER_ERROR);
            return;
        }
        final long st = System.currentTimeMillis();
        // Null when nobody is logged in. TextUtils.isEmpty treats null as empty, so "" is sent and
        // the request is a plain registration rather than a bind.
        String ggid = LoginUserManager.getCurrentGGID();
        LoginRequest.accountRegistOrBind(TextUtils.isEmpty(ggid) ? "" : ggid, userName, password,
                new LoginRequestCallback<TokenRequestResult>() {
                    @Override
                    public void onSuccess(TokenRequestResult data) {
                        LoginUser user = emailLoggedIn(data, userName, password);
                        AccountLog.logRegisterSuccess(System.currentTimeMillis() - st);
                        listener.onUserLoginSuccessed(user);
                    }

                    @Override
                    public void onFail(Throwable t, int code) {
                        AccountLog.logRegisterFail(System.currentTimeMillis() - st, String.valueOf(code));
                        listener.onUserLoginFailed(code);
                    }
                });
    }

    /** Logs the known guest in again, or registers a new one when there is none. */
    @Override
    public void guestLogin(LoginUser user) {
        final long st = System.currentTimeMillis();
        LoginRequestCallback<TokenRequestResult> callback = new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult data) {
                // Mode 1 also makes this user the stored guest in LoginUserManager.
                LoginUser guest = LoginUserManager.onAccountLoginSuccess(1, data.getGgid(), data.getSignedRequest(), data.getAtoken());
                AccountLog.logLoginSuccess1(1, System.currentTimeMillis() - st);
                listener.onUserLoginSuccessed(guest);
            }

            @Override
            public void onFail(Throwable t, int code) {
                AccountLog.logLoginFail1(1, System.currentTimeMillis() - st, String.valueOf(code));
                listener.onUserLoginFailed(code);
            }
        };
        // No user, or a user with an empty ggid, registers a new guest. Otherwise the known ggid
        // is logged in again.
        if (user == null || TextUtils.isEmpty(user.ggid)) {
            LoginRequest.guestRegist(callback);
        } else {
            LoginRequest.guestLogin(user.ggid, callback);
        }
    }
}
