/*
 * Runs a Facebook sign-in and turns its access token into an account-server login or bind. login
 * and bind both go through sdkLogin, which registers a new CallbackManager with the shared
 * LoginManager and opens the Facebook login; the host must pass its activity results to
 * onActivityResult, or the callbacks never fire. On success finishLogin sends the token, app id
 * and user id to the server, stores the token and registers the returned user with
 * LoginUserManager. exit unregisters the manager.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

import java.util.Collections;

/**
 * Facebook login, bind and unbind. The Facebook token goes to the account server, which answers
 * with the game guest; the token is kept so that AASdk.getFacebookLoginedToken gives it. With the
 * server's "fbult" flag (mode 10) the login is for the game guest LoginCenter names.
 */
public class FacebookLoginSdk implements ThirdLoginSdkDelegate {
    /**
     * Set by the factory, true only for mode 10: a plain login then targets LoginCenter's game
     * guest id and is recorded under mode 10 instead of 3.
     */
    private final boolean fbult;
    private CallbackManager callbackManager;
    /**
     * Wall-clock start of the current sign-in; finishLogin subtracts it to log the whole flow's
     * duration.
     */
    private long loginStart;

    public FacebookLoginSdk(boolean fbult) {
        this.fbult = fbult;
    }

    @Override
    public boolean isThis(int mode) {
        // Both Facebook modes match here; fbult, not this check, tells them apart.
        return mode == 3 || mode == 10;
    }

    @Override
    public void login(Object activity, ThirdSdkLoginCallback callback) {
        // The untyped activity must be an Activity, or this cast throws ClassCastException.
        sdkLogin((Activity) activity, false, callback);
    }

    @Override
    public void bind(Object activity, ThirdSdkLoginCallback callback) {
        sdkLogin((Activity) activity, true, callback);
    }

    @Override
    public void unbind(Object activity, ThirdSdkUnbindCallback callback) {
        // Unbinding makes no Facebook call: the server gets the active user's ggid and atoken and
        // answers straight to callback.
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        LoginRequest.facebookSdkUnBind(user.ggid, user.atoken, callback);
    }

    @Override
    public void exit() {
        // Clearing the field also makes onActivityResult ignore any late result.
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            callbackManager = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void sdkLogin(Activity activity, final boolean toBind, final ThirdSdkLoginCallback callback) {
        loginStart = System.currentTimeMillis();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Each sign-in gets a new manager, and onActivityResult forwards to the newest one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                finishLogin(result.getAccessToken(), toBind, callback);
            }

            @Override
            public void onCancel() {
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.w("facebook login error", error);
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR);
            }
        });
        // Reported before the Facebook screen opens, so a start precedes every cancel, error or
        // success.
        callback.onLoginStart();
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    private void finishLogin(final AccessToken token, final boolean toBind, final ThirdSdkLoginCallback callback) {
        // ggid picks the server request: the current user's id for a bind, the game guest id for
        // an fbult login, otherwise empty; e.g. a login with fbult false sends "".
        String ggid = "";
        if (toBind) {
            ggid = LoginUserManager.getCurrentGGID();
        } else if (fbult) {
            ggid = LoginCenter.getGameGuestId();
        }
        final long requestStart = System.currentTimeMillis();
        LoginRequest.facebookSdkLoginOrBind(TextUtils.isEmpty(ggid) ? "" : ggid, token.getToken(), token.getApplicationId(),
                token.getUserId(), new LoginRequestCallback<TokenRequestResult>() {
                    @Override
                    public void onSuccess(TokenRequestResult data) {
                        // Stored only after the server accepted the token, so the saved value is
                        // the last token that succeeded.
                        new SpHelper(LoginCenter.getContext(), Constants.SP_NAME)
                                .putString(Constants.SP_FACEBOOK_SUCCESS_TOKEN, token.getToken());
                        // A bind keeps the active user's existing login mode, since Facebook joins
                        // that account; a login records 10 or 3 by fbult.
                        int mode = toBind ? LoginUserManager.getCurrentActiveLoginUser().getLoginedMode() : (fbult ? 10 : 3);
                        LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(mode, data.getGgid(), data.getSignedRequest(), data.getAtoken());
                        // Timings are logged for logins only: the server round trip from
                        // requestStart and the whole flow from loginStart.
                        if (!toBind) {
                            AccountLog.logLoginSuccess2(mode, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart);
                        }
                        callback.onLoginSuccess(loginUser);
                    }

                    @Override
                    public void onFail(Throwable throwable, int errorCode) {
                        if (!toBind) {
                            AccountLog.logLoginFail2(3, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart, errorCode);
                        }
                        callback.onLoginFailed(errorCode);
                    }
                });
    }
}
