/*
 * Signs a user in, or binds the current account, through the Twitter SDK's OAuth flow and
 * exchanges the resulting access token and secret with the account server. sdkLogin initializes
 * the Twitter SDK once and starts authorize on a reused TwitterAuthClient; the host must forward
 * its onActivityResult here so that client can finish the flow. On success finishLogin sends the
 * app's consumer key and secret with the user's token and secret to the server and records the
 * user. toBind and the callback travel as parameters, but loginStart is a field that each new
 * attempt overwrites.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;

import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginSdk implements ThirdLoginSdkDelegate {
    /**
     * Created on the first login and kept, because onActivityResult must reach the same client
     * that started authorize.
     */
    TwitterAuthClient mTwitterAuthClient;
    long loginStart;

    /**
     * Ensures Twitter.initialize runs at most once per instance.
     */
    private boolean hasInit;

    @Override
    public boolean isThis(int mode) {
        return false;
    }

    @Override
    public void bind(Object activity, ThirdSdkLoginCallback callback) {
        sdkLogin(activity, true, callback);
    }

    @Override
    public void login(Object activity, ThirdSdkLoginCallback callback) {
        sdkLogin(activity, false, callback);
    }

    @Override
    public void unbind(Object activity, ThirdSdkUnbindCallback callback) {
        // Needs an active logged-in user; its ggid and atoken identify the account to unbind.
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        LoginRequest.twitterUnbind(user.ggid, user.atoken, new LoginRequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Throwable throwable, int errorCode) {
                if (callback != null) {
                    callback.onFail(throwable, errorCode);
                }
            }
        });
    }

    @Override
    public void exit() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Before any login there is no client, so activity results are dropped.
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
        }
    }


    private void sdkLogin(Object activity, final boolean toBind, final ThirdSdkLoginCallback callback) {
        loginStart = System.currentTimeMillis();
        Activity hostActivity = (Activity) activity;
        // Runs before the client is created and before finishLogin reads Twitter.getInstance, both
        // of which need the SDK initialized.
        initTwitter(hostActivity);
        if (mTwitterAuthClient == null) {
            mTwitterAuthClient = new TwitterAuthClient();
        }
        mTwitterAuthClient.authorize(hostActivity, new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The OAuth token and secret from the authorized session are what the server
                // checks.
                TwitterAuthToken authToken = session.getAuthToken();
                finishLogin(authToken.token, authToken.secret, toBind, callback);

            }

            @Override
            public void failure(TwitterException exception) {
                LogUtils.w("twitter exception", exception);
                if (callback != null) {
                    // Every Twitter exception, including a cancelled authorization, maps to the
                    // same third-SDK error code.
                    callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
                }
            }
        });

    }


    private void initTwitter(Activity activity) {
        if (!hasInit) {
            TwitterConfig config = new TwitterConfig.Builder(activity)
                    .debug(true)
                    .build();
            Twitter.initialize(config);
            hasInit = true;
        }

    }

    private void finishLogin(String accessToken, String accessSecret, final boolean toBind, final ThirdSdkLoginCallback callback) {
        String ggid = "";
        // A bind sends the current GGID; a login, or a null GGID, sends an empty string.
        if (toBind) {
            ggid = LoginUserManager.getCurrentGGID();
        }
        // requestStart times the server round trip, loginStart the whole login from sdkLogin.
        long requestStart = System.currentTimeMillis();
        // The consumer key and secret come from the auth config set up by initTwitter.
        LoginRequest.twitterLoginOrBind(
                Twitter.getInstance().getTwitterAuthConfig().getConsumerKey(),
                Twitter.getInstance().getTwitterAuthConfig().getConsumerSecret(),
                accessToken, accessSecret, ggid == null ? "" : ggid, new LoginRequestCallback<TokenRequestResult>() {
                    @Override
                    public void onSuccess(TokenRequestResult data) {

                        //保存
                        LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(toBind ? LoginUserManager.getCurrentActiveLoginUser().getLoginedMode() : 6, data.getGgid(), data.getSignedRequest(), data.getAtoken());
                        // Binds keep the active user's existing login mode, while logins record
                        // mode 6, which is also the code in the metrics log.
                        if (toBind) {
                            LogUtils.i("to bind");
                        } else {
                            LogUtils.i("no bind");
                            AccountLog.logLoginSuccess2(6, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart);
                        }
                        if (callback != null) {
                            callback.onLoginSuccess(loginUser);
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable, int errorCode) {
                        if (callback != null) {
                            callback.onLoginFailed(errorCode);
                        }
                        // Failure metrics are logged only for plain logins, after the callback has
                        // been told.
                        if (!toBind) {
                            AccountLog.logLoginFail2(6, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart, 1);
                        }
                    }
                });
    }
}
