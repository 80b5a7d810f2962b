package com.fenbenix.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenbenix.sdk.account.activity.UserManagerActivity;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.DeviceInfoHelper;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.utils.AASUtils;

/**
 * Static entry points of the account SDK; most calls delegate to LoginCenter and LoginUserManager.
 */
public class AASdk {

    /**
     * set SDK token callback
     *
     * @param callback callback
     */
    public static void setAAUTokenCallback(AASTokenCallback callback) {
        LoginCenter.setTokenLoginCallback(callback);
    }

    /**
     * set SDK ggid callback
     *
     * @param callback callback
     */
    public static void setAAUGgidCallback(AASGgidCallback callback) {
        LoginCenter.setGgidLoginCallback(callback);
    }

    /**
     * set SDK bind callback
     * @param callback callback
     */
    public static void setBindCallback(AASBindCallback callback) {
        LoginCenter.setBindCallback(callback);
    }

    /**
     * You can set Google login visible here
     * @param isVisible true：visible  false：invisible
     */
    public static void setGPLoginVisible(boolean isVisible) {
        LoginUserManager.setIsGpLoginVisible(isVisible);
    }

    public static void setGPLoginVisible(Context context,boolean isVisible){
        // The context is reset before the flag is stored, unlike the overload without a context.
        LoginCenter.resetContext(context);
        LoginUserManager.setIsGpLoginVisible(isVisible);
    }

    /**
     * Initializes the SDK.
     *
     *@param context application context
     *@param productId game productId
     */
    public static void initSdk(Context context,String productId) {
        if(!AASUtils.analysisNewExists()){
            // Fails with an Error rather than an exception when the analysis SDK is absent, so
            // this check runs before any state is touched.
            throw new IllegalAccessError("no analysis sdk ");
        }
        DeviceInfoHelper.init(context);
        LoginCenter.resetContext(context);
        LoginCenter.setProductId(productId);
        SpHelper spHelper = new SpHelper(context, Constants.SP_NAME);
        // A non-empty productId is persisted; null or empty keeps the previously stored one and
        // only warns when none was ever stored. LoginCenter still receives the value as passed,
        // null included.
        if(productId!=null&& !"".equals(productId)) {
            spHelper.putString(Constants.SP_PTDID,productId);
        }else if(TextUtils.isEmpty(spHelper.getString(Constants.SP_PTDID))) {
            Log.w("AccountLoginSdk", "init sdk failed,missing productId ");
        }

    }

    /**
     * enable or disable delete account function
     * @param enable true to enable, false to disable
     */
    public static void enableDeleteAccount(boolean enable) {
        LoginCenter.enableDeleteAccount(enable);
    }

    /**
     * set delete account callback
     * @param callback delete account callback
     */
    public static void registerDeleteAccountCallback(AASDeleteAccountCallback callback){
        LoginCenter.registerDeleteAccountCallback(callback);
    }

    /**
     * Deletes the current account.
     *
     * @param context context
     * @param callback delete account callback, notified of failure when context is null
     *
     */
    public static void notifySDKDeletedAccount(Context context, final AASDeleteAccountCallback callback) {
        // A null context is reported through the callback with code -1 instead of throwing; a null
        // callback is tolerated.
        if (context == null) {
            Log.e("AccountLoginSdk", "context is null in notifySDKDeletedAccount");
            if(callback!=null) {
                callback.onDeleteAccountFailed(-1, "context is null in notifySDKDeletedAccount");
            }
            return;
        }
        LoginCenter.deleteAccount(context,callback);
    }


    /**
     * set callback for closing the user center
     * @param aasCloseUserCenterCallBack close callback
     */
    public static void setAASCloseUserCenterCallBack(AASCloseUserCenterCallBack aasCloseUserCenterCallBack) {
        LoginCenter.setAASCloseUserCenterCallBack(aasCloseUserCenterCallBack);
    }

    /**
     * Starts login with the relogin view visible
     */
    public static void accountLogin(Context context) {
        LoginUserManager.setReloginViewVisible(true);
        LoginCenter.loginNow(context);
    }

	 /**
     * Starts login
     *
     * @param isVisible   Whether the relogin view is visible
     */
    public static void accountLogin(Context context,boolean isVisible) {
        LoginUserManager.setReloginViewVisible(isVisible);
        LoginCenter.loginNow(context);
    }


    /**
     * Display user manager interface
     * @param context context
     */
    public static void showUserManagerUI(Context context) {
        // Orientation is checked before the activity is launched.
        LoginCenter.checkScreenOrietation(context);
        Intent intent = new Intent(context, UserManagerActivity.class);
        // Required because the context may be a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Automatic login operation
     */

    public static void unAwareLogin(Activity act) {
        // The relogin view is always made visible before the automatic login.
        LoginUserManager.setReloginViewVisible(true);
        LoginCenter.noAwareloginNow(act);
    }


    /**
     * get login GGID
     *
     * @return GGID
     */
    public static String getLoginedGGid() {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        if (null == user) {
            return null;
        }
        // An active user that is not currently logged in yields null, the same as having no active
        // user.
        if (user.isNowLogined) {
            return LoginUserManager.getCurrentGGID();
        } else {
            return null;
        }
    }

    /**
     * get saved Facebook login access Token
     *
     * @return facebook access Token
     */
    public static String getFacebookLoginedToken() {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        if (null == user) {
            return null;
        }

        // Reads through the context held by LoginCenter, so this returns null-safe values only
        // after it has been set. An empty stored token is returned as null.
        SpHelper kv = new SpHelper(LoginCenter.getContext(),Constants.SP_NAME);
        String token = kv.getString(Constants.SP_FACEBOOK_SUCCESS_TOKEN);
        if (token == null || token.equals("")) {
            return null;
        }
        return token;
    }

    /**
     * get saved Google login Token
     *
     * @return Google Token
     */
    public static String getGoogleLoginedToken() {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        if (null == user) {
            return null;
        }

        // Same rules as the Facebook token: an active user is required and an empty value becomes
        // null.
        SpHelper kv = new SpHelper(LoginCenter.getContext(),Constants.SP_NAME);
        String token = kv.getString(Constants.SP_GoogleLogin_SUCCESS_TOKEN);
        if (token == null || token.equals("")) {
            return null;
        }
        return token;
    }
}
