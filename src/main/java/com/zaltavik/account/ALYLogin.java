package com.zaltavik.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.ext.ALYLoginOuterListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.login.LoginManager2;
import billing.purchase.BillingObserver;

/**
 * Static login entry points. Each stores an id in BillingObserver.playerId, then delegates to
 * LoginManager2. The last call that gets past its own checks decides the stored id, whatever the
 * login's outcome.
 */
public class ALYLogin {

    /**
     * Null until setLoginListener is called. The getter returns it as is.
     */
    private static ALYLoginOuterListener loginListener;

    /**
     * player login for facebook
     * facebook登陆
     * @param context  application context
     * @param playerId your player id
     * @param openId openid for facebook
     * @param openToken openToken for facebook
     */
    @Deprecated
    public static void facebookLogin(Context context, String playerId, String openId, String openToken) {
        // setPlayerId runs here and again in the overload. The second write stores the same value.
        setPlayerId(playerId);
        facebookLogin(playerId, openId, openToken);
    }

    /**
     * player login for facebook
     * facebook登陆
     * @param playerId your player id
     * @param openId openid for facebook
     * @param openToken openToken for facebook
     */
    public static void facebookLogin(String playerId, String openId, String openToken){
        if(ALYSDKConstant.DEBUG_LOG_ENABLED){
            // The token is masked. Only the ids appear in the debug log.
            AnalysisLogger.logDebug("===> facebookLogin playerId:" + playerId + ", openId:" + openId + ", openToken:***");
        }

        setPlayerId(playerId);
        LoginManager2.getInstance().facebookLogin(playerId, openId, openToken);
    }

    public static ALYLoginOuterListener getLoginListener() {
        return loginListener;
    }

    /**
     * guest login
     * 玩家游客登陆
     * @param context  application context
     * @param playerId your player id
     */
    @Deprecated
    public static void guestLogin(Context context, String playerId) {
        setPlayerId(playerId);
        guestLogin(playerId);
    }

    /**
     * 游客登录
     * @param playerId 游戏内玩家uid
     */
    public static void guestLogin(String playerId) {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("===> guestLogin playerId:" + playerId);
        }

        setPlayerId(playerId);
        LoginManager2.getInstance().guestLogin(playerId);
    }

    /**
     * 华为登录接口
     * @param appId 华为appId
     * @param cpId 华为cpId
     * @param gameAccountId 玩家ID
     * @param playerId 游戏内玩家uid
     * @param extra1 自定义字段1
     * @param extra2 自定义字段2
     * @param extra3 自定义字段3
     * @param extra4 自定义字段4
     */
    public static void huaWeiLogin(String appId, String cpId, String gameAccountId, String playerId, String extra1, String extra2, String extra3, String extra4){
        // Every required field is checked before setPlayerId, so a rejected call leaves the stored
        // player id as it was.
        String accessToken;
        try {
            if (TextUtils.isEmpty(appId)) {
                AnalysisLogger.logError("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                AnalysisLogger.logError("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameAccountId)) {
                AnalysisLogger.logError("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                AnalysisLogger.logError("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            // Null extras become empty strings so every key is present in the JSON. JSONObject.put
            // with a null value removes the key instead of storing it.
            if (extra1 == null) {
                extra1 = "";
            }
            if (extra2 == null) {
                extra2 = "";
            }
            if (extra3==null) {
                extra3 = "";
            }
            if (extra4==null) {
                extra4 = "";
            }

            setPlayerId(playerId);

            // The access token is this JSON, Base64-encoded, with AUTH_FLAG 1 marking an
            // authenticated login.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SettingsChecker.APP_ID, appId);
            jsonObject.put(SettingsChecker.CP_ID, cpId);
            jsonObject.put(SettingsChecker.PLAYER_ID, playerId);
            jsonObject.put(SettingsChecker.EXTRA_3, extra3);
            jsonObject.put(SettingsChecker.EXTRA_2, extra2);
            jsonObject.put(SettingsChecker.EXTRA_1, extra1);
            jsonObject.put(SettingsChecker.EXTRA_4, extra4);

            //0:非鉴权登录, 1:鉴权登录
            jsonObject.put(SettingsChecker.AUTH_FLAG, 1);

            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the token
            // carries line breaks. getBytes() uses the platform charset, which is UTF-8 on
            // Android.
            accessToken = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
        } catch (Exception ex) {
            // Any failure, including JSONException, returns without calling commonLogin and
            // without any login request.
            AnalysisLogger.logError("huaWeiLogin failed, exception:" + ex);
            ex.printStackTrace();
            return;
        }

        //华为登录接口
        commonLogin(SettingsChecker.TYPE_HUAWEI, gameAccountId, accessToken);
    }

    /**
     * 华为登录接口（非鉴权接口）
     * @param appId 华为appId
     * @param cpId 华为cpId
     * @param gameAccountId 玩家ID
     * @param playerId 游戏内玩家uid
     */
    public static void huaWeiLoginNonAuth(String appId, String cpId, String gameAccountId, String playerId){
        // Same checks and order as huaWeiLogin, but the JSON has no extras and AUTH_FLAG is 0.
        String accessToken;
        try {
            if (TextUtils.isEmpty(appId)) {
                AnalysisLogger.logError("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                AnalysisLogger.logError("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameAccountId)) {
                AnalysisLogger.logError("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                AnalysisLogger.logError("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            setPlayerId(playerId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SettingsChecker.APP_ID, appId);
            jsonObject.put(SettingsChecker.CP_ID, cpId);
            jsonObject.put(SettingsChecker.PLAYER_ID, playerId);
            //0:非鉴权登录, 1:鉴权登录
            jsonObject.put(SettingsChecker.AUTH_FLAG, 0);

            accessToken = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
        } catch (Exception ex) {
            AnalysisLogger.logError("huaWeiLogin failed, exception:" + ex);
            ex.printStackTrace();
            return;
        }

        //华为登录接口
        commonLogin(SettingsChecker.TYPE_HUAWEI, gameAccountId, accessToken);
    }

    /**
     * portal login
     * @param context  application context
     * @param playerId your player id
     * @param portalId portal id
     */
    @Deprecated
    public static void portalLogin(Context context, String playerId, String portalId) {
        setPlayerId(playerId);
        portalLogin(playerId, portalId);
    }

    /**
     * portal login
     * @param playerId your player id
     * @param portalId portal id
     */
    public static void portalLogin(String playerId, String portalId) {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("===> portalLogin playerId:" + playerId + " portalId:" + portalId);
        }

        setPlayerId(playerId);
        LoginManager2.getInstance().portalLogin(playerId, portalId);
    }

    /**
     * 指定类型登录接口
     * @param type 登录类型
     * @param gameServerId 玩家ID
     * @param playerId 游戏内玩家uid
     * @param extraInfo 包含login接口中非必须的字段
     */
    public static void commonLogin(String type, String gameServerId, String playerId, Map<String, String> extraInfo){
        // Only type is validated. gameServerId is the value stored as the player id and posted as
        // the user id. The server argument is sent as an empty string, and playerId goes in the
        // position loginWithAASDK uses for auth_token.
        if (TextUtils.isEmpty(type)) {
            AnalysisLogger.logError("type can't be null and empty.");
            return;
        }

        setPlayerId(gameServerId);
        LoginManager2.getInstance().postLoginWithExtras(type, gameServerId, "", playerId, extraInfo);
    }

    /**
     * @deprecated player login for twitter
     * @param context  application context
     * @param playerId your player id
     * @param id openid for twitter
     * @param name username for twitter
     * @param auth_token auth_token for twitter
     */
    @Deprecated
    public static void twitterLogin(Context context, String playerId, long id, String name, String auth_token) {
        setPlayerId(playerId);
        twitterLogin(playerId, id, name, auth_token);
    }

    /**
     * set login listener for alysdk callback
     * @param listener callback listener
     */
    public static void setLoginListener(ALYLoginOuterListener listener) {
        // Replaces any earlier listener. Passing null clears it.
        loginListener = listener;
    }

    /**
     * AASDK 登录
     * @param type 登录类型
     */
    public static void loginWithAASDK(String type, String user_id, String server, String auth_token, Map<String,String> extraInfo){
        // Checks run in the order type, server, user_id. Only the first failure is logged.
        if (TextUtils.isEmpty(type)){
            AnalysisLogger.logError("loginWithAASDK, type can't be null");
            return;
        }

        if (TextUtils.isEmpty(server)){
            AnalysisLogger.logError("loginWithAASDK, ggid can't be null");
            return;
        }

        if (TextUtils.isEmpty(user_id)){
            AnalysisLogger.logError("loginWithAASDK, gameAccountId can't be null");
            return;
        }

        //SDK没有初始化时，不进行登录
        if (AnalysisController.getInstance().getHandler() == null) {
            // Before the SDK has a handler, the call returns silently: nothing is logged, no
            // player id is stored and no request is posted.
            return;
        }

        setPlayerId(user_id);
        LoginManager2.getInstance().postLoginWithExtras(type, user_id,server, auth_token, extraInfo);
    }

    /**
     * Plain static write. The last login call to reach here decides the value.
     */
    private static void setPlayerId(final String playerId) {
        BillingObserver.playerId = playerId;
    }

    /**
     * twitter login
     * @param playerId your player id
     * @param twitterId openid for twitter
     * @param twitterUserName username for twitter
     * @param twitterAuthToken auth_token for twitter
     */
    public static void twitterLogin(String playerId, final long twitterId, final String twitterUserName, final String twitterAuthToken) {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("===> twitterLogin playerId:" + playerId + ", twitterId:" + twitterId + ", twitterUserName:" + twitterUserName + ", twitterAuthToken:***");
        }

        setPlayerId(playerId);

        // A null user name or token leaves its key out, since put with null removes the key. A
        // JSONException is swallowed, so the keys already put are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put(SettingsChecker.TWITTER_ID, twitterId);
            json.put(SettingsChecker.TWITTER_USER_NAME, twitterUserName);
            json.put(SettingsChecker.TWITTER_AUTH_TOKEN, twitterAuthToken);
        } catch (JSONException ignored) {
        }
        LoginManager2.getInstance().twitterLogin(playerId, json.toString());
    }

    /**
     * 公共登录接口
     * @param type 登录类型
     * @param playerId 玩家ID
     * @param accessToken accessToken
     */
    public static void commonLogin(String type, String playerId, String accessToken) {
        // Only type is validated. playerId and accessToken pass through as given, null included.
        if (TextUtils.isEmpty(type)) {
            AnalysisLogger.logError("type can't be null and empty.");
            return;
        }

        setPlayerId(playerId);
        LoginManager2.getInstance().commonLogin(type, playerId, accessToken);
    }
}
