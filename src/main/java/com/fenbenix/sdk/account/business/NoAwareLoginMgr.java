/*
 * Silently repeats the stored user's last login, or runs a fresh guest login, for the current
 * activity. continueLogin and newLogin record the activity weakly and build a new presenter. The
 * presenter's results, like those of the third-party path, reach the game's ggid and token
 * callbacks on the main thread through GameCallbackForwarder. Third-party logins share one
 * delegate field, so the host activity must pass its results to onActivityResult while that
 * delegate is in use.
 */
package com.fenbenix.sdk.account.business;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenbenix.sdk.account.activity.AccountLoginInterface;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.third.FacebookLoginSdk;
import com.fenbenix.sdk.account.third.GooglePlayLoginSdk;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkFactory;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.facebook.AccessToken;

import java.lang.ref.WeakReference;

public class NoAwareLoginMgr {

    /**
     * The single current third-party delegate: each third-party attempt exits the old one before
     * replacing it, and the field is set to null when the SDK library for the mode is absent.
     */
    private ThirdLoginSdkDelegate mThirdLoginSdkDelegate;
    /**
     * Held weakly so the activity can still be collected once finished; doThirdSdkLogin reports a
     * failure when the reference has been cleared.
     */
    private WeakReference<Activity> mActRef;
    /**
     * Rebuilt on every continueLogin and newLogin call, so no presenter state carries over between
     * attempts.
     */
    private LoginPresenter mPresenter;

    private static class InnerHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation makes this single creation thread-safe without locking.
         */
        private static NoAwareLoginMgr sInstance = new NoAwareLoginMgr();
    }

    private NoAwareLoginMgr() {
    }

    public static NoAwareLoginMgr getInstance() {
        return InnerHolder.sInstance;
    }

    private LoginPresenterImpl createLoginPresenter() {
        return new LoginPresenterImpl(new GameCallbackForwarder());
    }


    /**
     * Continue to do the last time's operation same as the user click button in home page.
     */
    public void continueLogin(final Activity act) {
        mActRef = new WeakReference<>(act);
        // Dereferenced below without a null check, so a current active user must exist before
        // continueLogin is called.
        LoginUser activeUser = LoginUserManager.getCurrentActiveLoginUser();
        mPresenter = createLoginPresenter();
        int mode = activeUser.getLoginedMode();
        // A stored mode not listed in this switch returns without any callback to the game.
        switch (mode) {
            case 1:
                mPresenter.guestLogin(activeUser);
                break;
            case 10:
                fbultAutoLogin();
                break;
            case 3:
                // Only a server value of 1 routes through fbultAutoLogin; 0 and any other value
                // take the plain third-party path with mode 3.
                if (LoginCenter.getServerFbult() == 0) {
                    doThirdSdkLogin(3, new GameCallbackForwarder());
                } else if (LoginCenter.getServerFbult() == 1) {
                    fbultAutoLogin();
                } else {
                    doThirdSdkLogin(3, new GameCallbackForwarder());
                }
                break;
            case 2:
                // The account found for mode 2 is dereferenced directly, and its stored name and
                // password are resent through the presenter.
                Account userAccount = activeUser.findAccountByMode(2);
                mPresenter.accountLogin(userAccount.accountName, userAccount.accountPwd);
                break;

            case 6:
                doThirdSdkLogin(6, new GameCallbackForwarder());
                break;

            case 4:
                doThirdSdkLogin(4, new GameCallbackForwarder());
                break;
        }
    }

    /**
     * Fbult auto login case.
     */
    private void fbultAutoLogin() {
        // Re-reads the active user instead of taking it as a parameter, and does nothing unless
        // that user's mode is 10 or 3.
        LoginUser activeUser = LoginUserManager.getCurrentActiveLoginUser();
        LogUtils.i("activeUser in fbultAutoLogin is " + activeUser.toString());
        if (activeUser.getLoginedMode() == 10 || activeUser.getLoginedMode() == 3) {
            LoginCenter.setGameGuestId(activeUser.ggid);
            // The name given to LoginCenter is the active account's accountName, falling back to
            // its nickname when accountName is null or empty.
            if (!TextUtils.isEmpty(activeUser.findActivedAccount().accountName)) {
                LoginCenter.setFbName(activeUser.findActivedAccount().accountName);
            } else {
                LoginCenter.setFbName(activeUser.findActivedAccount().nickname);
            }
            // Logs in with mode 10 even when the stored mode is 3.
            doThirdSdkLogin(10, new GameCallbackForwarder());
        }
    }

    /**
     * New account login by tourist mode.
     */
    public void newLogin(final Activity act) {
        mActRef = new WeakReference<>(act);
        LoginUser userTourist = LoginUserManager.getGuestLoginUser();
        mPresenter = createLoginPresenter();
        // Both branches pass userTourist unchanged, so the presenter receives null when no guest
        // user is stored.
        if (userTourist != null) {

            mPresenter.guestLogin(userTourist);
        } else {
            mPresenter.guestLogin(null);
        }
    }

    /**
     * To do third sdk login.
     */
    private void doThirdSdkLogin(int loginMode, final AccountLoginInterface loginListener) {

        // Fails with the third-SDK error before the old delegate is touched, leaving no delegate
        // for onActivityResult.
        if (!ThirdSdkFactory.isExistSdkLib(loginMode)) {
            mThirdLoginSdkDelegate = null;
            LogUtils.i("doThirdSdkLogin, the third login sdk is not exist. ");
            loginListener.onUserLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }

        // Shuts down the previous delegate before the field drops its only reference here.
        if (mThirdLoginSdkDelegate != null) {
            mThirdLoginSdkDelegate.exit();
        }
        mThirdLoginSdkDelegate = ThirdSdkFactory.newThirdSdkLoginDeleage(loginMode);
        if (mThirdLoginSdkDelegate == null) {
            LogUtils.i("doThirdSdkLogin, fail to create third sdk delegate object.");
            loginListener.onUserLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }

        // Check activity object is alive.
        if (mActRef.get() == null) {
            LogUtils.i("doThirdSdkLogin, activity is null.");
            loginListener.onUserLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }

        // Facebook and Google Play delegates are not asked to log in here. Facebook reports
        // success with the current active user only when the SDK's cached access token exists and
        // has not expired. Google Play reports success straight away.
        if (mThirdLoginSdkDelegate instanceof FacebookLoginSdk) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                loginListener.onUserLoginSuccessed(LoginUserManager.getCurrentActiveLoginUser());
            }
        } else if (mThirdLoginSdkDelegate instanceof GooglePlayLoginSdk) {
            loginListener.onUserLoginSuccessed(LoginUserManager.getCurrentActiveLoginUser());
        } else {
            // Other delegates run their own login against the live activity. The start event is
            // ignored, and success or failure is relayed to loginListener unchanged.
            mThirdLoginSdkDelegate.login(mActRef.get(), new ThirdSdkLoginCallback() {

                @Override
                public void onLoginStart() {
                }

                @Override
                public void onLoginSuccess(LoginUser loginUser) {
                    loginListener.onUserLoginSuccessed(loginUser);
                }

                @Override
                public void onLoginFailed(int reason) {
                    loginListener.onUserLoginFailed(reason);
                }
            });
        }
    }

    /**
     * Forwards login results to the registered game callbacks on the main thread.
     */
    class GameCallbackForwarder implements AccountLoginInterface {

        @Override
        public void onUserLoginSuccessed(final LoginUser loginUser) {
            LoginCenter.setIsAutoLogin(false);
            LoginCenter.setFreshUserManagerUI(true);
            LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
            // The mode reported to the game comes from the current active user, not from
            // loginUser, and is 0 when there is none.
            final int finalLoginMode = user != null ? user.getLoginedMode() : 0;
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Callbacks are looked up when the runnable runs on the main thread, and each
                    // fires only if it is registered at that moment.
                    if (LoginCenter.getGgidLoginCallback() != null) {
                        LoginCenter.getGgidLoginCallback().
                                onGameGuestIdLoginSuccess(loginUser.ggid, finalLoginMode);
                    }

                    if (LoginCenter.getTokenLoginCallback() != null) {
                        LoginCenter.getTokenLoginCallback().
                                onUserTokenLoginSuccess(loginUser.token, finalLoginMode);
                    }
                }
            });
        }

        @Override
        public void onUserLoginFailed(final int reasoncode) {
            // The message text is resolved on the calling thread before posting, so the runnable
            // carries only the code and the string.
            final String message = LoginCenter.getContext().getResources().
                    getString(AASErrors.getLoginErrorMessge(reasoncode));
            if (LoginCenter.isIsAutoLogin()) {
                LoginCenter.setIsAutoLogin(false);
            }
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (LoginCenter.getGgidLoginCallback() != null) {
                        LoginCenter.getGgidLoginCallback().
                                onGameGuestIdLoginFailed(reasoncode, message);
                    }

                    if (LoginCenter.getTokenLoginCallback() != null) {
                        LoginCenter.getTokenLoginCallback().
                                onUserTokenLoginFailed(reasoncode, message);
                    }
                }
            });
        }
    }

    /**
     * The host activity must forward its results here; they are dropped when no delegate exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mThirdLoginSdkDelegate != null) {
            mThirdLoginSdkDelegate.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
