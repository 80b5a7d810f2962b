/*
 * All of the SDK's shared state lives in static fields: the application context, the product id,
 * the app's callbacks, the screen and auto-login flags, and the game guest id. These fields are
 * filled by setters and by resetContext. Every entry point first refreshes the context. loginNow
 * opens the user centre screen. noAwareloginNow picks a silent login through NoAwareLoginMgr,
 * based on the user that LoginUserManager has stored. deleteAccount sends the request through
 * LoginRequest, clears local users on success, and reports back on the main thread. The stored
 * users can only be read after a context has been set here, because LoginUserManager loads them
 * through getContext.
 */
package com.fenbenix.sdk.account.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fenbenix.sdk.account.AASCloseUserCenterCallBack;
import com.fenbenix.sdk.account.AASBindCallback;
import com.fenbenix.sdk.account.AASDeleteAccountCallback;
import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASTokenCallback;
import com.fenbenix.sdk.account.activity.UserManagerActivity;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.DeviceInfoHelper;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

/** The account SDK's state: its context, product, callbacks, and the logins it starts. */
public class LoginCenter {
    /**
     * Holds the application context, not the Activity passed in, so this static field does not
     * keep a screen alive.
     */
    private static Context context;
    private static String productId;
    private static AASTokenCallback tokenLoginCallback;
    private static AASGgidCallback ggidLoginCallback;
    private static AASBindCallback bindCallback;
    private static AASCloseUserCenterCallBack closeUserCenterCallBack;
    /**
     * Public and set by registerDeleteAccountCallback. deleteAccount reports to its own callback
     * argument, not to this field.
     */
    public static AASDeleteAccountCallback sDeleteAccountCallback;
    private static boolean deleteAccountEnabled;
    private static boolean freshUserManagerUI;
    private static boolean isAutoLogin;
    private static boolean landscape;
    /** The server's "fbult" flag: 1 logs a Facebook user in through it, 0 through Facebook; -1 unknown. */
    private static int serverFbult = -1;
    private static String gameGuestId;
    private static String fbName;

    /**
     * A null ctx is ignored and the previous context stays.
     */
    public static void resetContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setProductId(String id) {
        productId = id;
    }

    /** The product id given at init; when it was empty, the one stored by an earlier init. */
    public static String getProductId() {
        // Falls back to the SP_PTDID value in the SDK preferences, which is "" when nothing is
        // stored. With no productId and no context, this returns productId as it is, possibly
        // null.
        if (TextUtils.isEmpty(productId) && context != null) {
            return new SpHelper(context, Constants.SP_NAME).getString(Constants.SP_PTDID);
        }
        return productId;
    }

    /**
     * The Android ID from DeviceInfoHelper, or "" before DeviceInfoHelper.init has run.
     */
    public static String getGaid() {
        return DeviceInfoHelper.getDeviceId();
    }

    public static void setTokenLoginCallback(AASTokenCallback callback) {
        tokenLoginCallback = callback;
    }

    public static AASTokenCallback getTokenLoginCallback() {
        return tokenLoginCallback;
    }

    public static void setGgidLoginCallback(AASGgidCallback callback) {
        ggidLoginCallback = callback;
    }

    public static AASGgidCallback getGgidLoginCallback() {
        return ggidLoginCallback;
    }

    public static void setBindCallback(AASBindCallback callback) {
        bindCallback = callback;
    }

    public static void setAASCloseUserCenterCallBack(AASCloseUserCenterCallBack callback) {
        closeUserCenterCallBack = callback;
    }

    public static AASCloseUserCenterCallBack getAasCloseUserCenterCallBack() {
        return closeUserCenterCallBack;
    }

    public static void registerDeleteAccountCallback(AASDeleteAccountCallback callback) {
        sDeleteAccountCallback = callback;
    }

    public static void enableDeleteAccount(boolean enable) {
        deleteAccountEnabled = enable;
    }

    public static boolean isDeleteAccountEnabled() {
        return deleteAccountEnabled;
    }

    public static void setFreshUserManagerUI(boolean fresh) {
        freshUserManagerUI = fresh;
    }

    public static boolean isFreshUserManagerUI() {
        return freshUserManagerUI;
    }

    public static void setIsAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public static boolean isIsAutoLogin() {
        return isAutoLogin;
    }

    public static int getServerFbult() {
        return serverFbult;
    }

    public static void setGameGuestId(String ggid) {
        gameGuestId = ggid;
    }

    public static String getGameGuestId() {
        return gameGuestId;
    }

    public static void setFbName(String name) {
        fbName = name;
    }

    /**
     * ctx must not be null: resetContext would accept null, but the next line reads its resources.
     */
    public static void checkScreenOrietation(Context ctx) {
        resetContext(ctx);
        landscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    /** Opens the user centre, where the user logs in or registers. */
    public static void loginNow(Context ctx) {
        // The orientation is recorded before the screen starts, so isLandscape reflects the
        // caller's orientation.
        checkScreenOrietation(ctx);
        Intent intent = new Intent(ctx, UserManagerActivity.class);
        // Needed when ctx is not an Activity, such as the application context, which cannot start
        // an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** Logs in without a screen: the stored user again, else the device's guest (new or known). */
    public static void noAwareloginNow(Activity act) {
        resetContext(act);
        // The auto-login flag is set before either path runs.
        setIsAutoLogin(true);
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        // A loginedMode of 0 is the int default that a user keeps until onAccountLoginSuccess
        // gives it a mode, so such a user is treated like no stored user and gets a new login.
        if (user != null && user.getLoginedMode() != 0) {
            NoAwareLoginMgr.getInstance().continueLogin(act);
        } else {
            NoAwareLoginMgr.getInstance().newLogin(act);
        }
    }

    /** Deletes the current user's account on the server; on success the device forgets its users. */
    public static void deleteAccount(Context ctx, final AASDeleteAccountCallback callback) {
        resetContext(ctx);
        final LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        // ggid and mode are captured before the request because onSuccess clears the users, so the
        // callback still receives the deleted user's values. With no current user, these are ""
        // and 0.
        final String ggid = user == null ? "" : user.ggid;
        final int mode = user == null ? 0 : user.getLoginedMode();
        LoginRequest.deleteAccount(new LoginRequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clears local users, logs out of Facebook and marks the user centre for
                // refreshing, all before the app is told of success.
                LoginUserManager.clearAccountUsers();
                LoginRequest.facebookLogout(context);
                setFreshUserManagerUI(true);
                if (callback != null) {
                    // Both results are delivered on the main thread, whatever thread LoginRequest
                    // calls back on.
                    ThreadHelper.runOnMainThread(() -> callback.onDeleteAccountSuccess(ggid, mode));
                }
            }

            @Override
            public void onFail(Throwable t, int code) {
                if (callback != null) {
                    // A null throwable gives an empty message instead of a NullPointerException.
                    ThreadHelper.runOnMainThread(() -> callback.onDeleteAccountFailed(code, t == null ? "" : t.getMessage()));
                }
            }
        });
    }
}
