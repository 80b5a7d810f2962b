/*
 * Sends login traces for a player to an account trace service and logs their outcome as an
 * analytics event. The public entry points post small Runnable tasks to AnalysisController's
 * handler, and those tasks call requestLogin or requestLoginWithExtras. These build a parameter
 * map and keep one TraceRequest per login type in pendingRequests. processPendingRequest then
 * waits for a user id, sends the request, or drops it with a failed trace event. TraceRequest
 * POSTs the map, reads the JSON reply, tells ALYLogin's login listener, retries a limited number
 * of times and reports the final result; AnalysisController needs a context before any task runs.
 */
package app.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;

import analysis.net.HttpRequestTask;
import analysis.net.PosterListener;
import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.net.LoginRequestListener;
import app.tracking.net.NetworkMonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginManager2 {

    /**
     * Creates the single instance lazily: the class lock is taken only while sInstance is still
     * null, and the second null check stops two racing first callers from each building a manager.
     */
    public static LoginManager2 getInstance() {

        if (sInstance == null) {

            synchronized (LoginManager2.class) {

                if (sInstance == null) {
                    sInstance = new LoginManager2();
                }

            }

        }
        return sInstance;

    }

    /**
     * Runs on the analytics handler, and the call is dropped without a log when the handler is
     * null. The player id is sent as the token and the platform id as the account id.
     */
    public void platformLogin(String playerId, String platformId) {

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new PlatformLoginTask(this, platformId, playerId));

    }

    /**
     * Follows the same path as platformLogin: the portal id becomes the account id and the player
     * id becomes the token, and the call is dropped without a log when the handler is null.
     */
    public void portalLogin(String playerId, String portalId) {

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new PortalLoginTask(this, portalId, playerId));

    }

    /**
     * The player id becomes the token and the open token becomes the account id.
     */
    public void facebookLogin(String playerId, String openId, String openToken) {

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new FacebookLoginTask(this, openToken, playerId));

    }

    /** Sends a Twitter login trace for the player; twitterInfo is the Twitter account as JSON. */
    public void twitterLogin(String playerId, String twitterInfo) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        // TwitterLoginTask receives the player id first, while the other tasks take the account id
        // first and the player id second.
        handler.post(new TwitterLoginTask(this, playerId, twitterInfo));
    }

    /**
     * The player id becomes the token, and guest requests carry an empty account id.
     */
    public void guestLogin(String playerId) {

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new GuestLoginTask(this, playerId));

    }

    /**
     * Runs requestLoginWithExtras on the analytics handler.
     */
    public void postLoginWithExtras(String loginType, String token, String extra, String accountId, Map<String, String> extras) {

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        // The task keeps the caller's order, token before accountId, which is the reverse of
        // requestLogin's accountId, token order.
        handler.post(new LoginWithExtrasTask(this, loginType, token, extra, accountId, extras));

    }

    /**
     * This is the only entry point that rejects an empty type. The access token is sent as the
     * account id and the player id as the token.
     */
    public void commonLogin(String loginType, String playerId, String accessToken) {

        // TextUtils.isEmpty is true for both null and "", so both are logged and rejected, and
        // this check runs before the handler lookup.
        if (TextUtils.isEmpty(loginType)) {
            AnalysisLogger.logDebug("commonLogin(), type can't be null and empty.");
            return;
        }

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new CommonLoginTask(this, loginType, accessToken, playerId));

    }

    /**
     * Runs on the handler thread. An existing request for the same type takes precedence: when
     * processPendingRequest reports it as waiting or restarted, this call returns and its
     * accountId and token are not used. Otherwise, even while the earlier request is still
     * running, a new TraceRequest with fresh params replaces it in the map. Example: two
     * guestLogin calls while the first still waits for a user id leave one request, which carries
     * the first call's token.
     */
    final void requestLogin(String loginType, String accountId, String token) {

        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            AnalysisLogger.logError("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }

        TraceRequest traceRequest;

        if (pendingRequests != null) {
            traceRequest = pendingRequests.get(loginType);

            if (traceRequest != null && this.processPendingRequest(traceRequest)) {
                return;
            }

        }

        HashMap loginParams = buildLoginParams(loginType, accountId, token, context);
        traceRequest = new TraceRequest(loginParams, loginType);
        if (pendingRequests == null) {
            // Created lazily on the first request; put replaces any older request of the same
            // type, so the map holds at most one request per type.
            pendingRequests = new ConcurrentHashMap();
        }
        pendingRequests.put(loginType, traceRequest);


        // The result is not needed here: the request is already in the map, so a network change,
        // the user id callback or a later login of this type can reach it again.
        this.processPendingRequest(traceRequest);

    }

    /**
     * Like requestLogin, with the extra value and the extras added to the request.
     */
    final void requestLoginWithExtras(String loginType, String token, String extra, String accountId, Map<String, String> extras) {

        final Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            AnalysisLogger.logError("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }

        TraceRequest traceRequest;
        if (pendingRequests != null) {
            traceRequest = pendingRequests.get(loginType);
            if (traceRequest != null && this.processPendingRequest(traceRequest)) {
                return;
            }
        }

        Map loginParams = this.buildLoginParams(loginType, accountId, token, context);
        // An empty or null extra is sent as "" rather than omitted.
        loginParams.put(SettingsChecker.KEY_EXTRA, TextUtils.isEmpty(extra) ? "" : extra);
        // Extras are added after the base params, so an extras key equal to a base key, such as
        // the token key, overwrites that value; entries with a null or empty key are skipped, and
        // null values are put as they are.
        if (extras != null && !extras.isEmpty()) {
            Iterator iterator = extras.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                    loginParams.put(entry.getKey(), entry.getValue());
                }
            }
        }

        traceRequest = new TraceRequest(loginParams, loginType);
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap();
        }
        pendingRequests.put(loginType, traceRequest);

        this.processPendingRequest(traceRequest);

    }

    /**
     * Sends extras as a single field instead: the map becomes a JSON object, URL-encoded as UTF-8
     * and stored under extInfo, and the pending-request handling matches requestLogin.
     */
    @Deprecated
    private void requestLoginLegacy(String type, String accountId, String clientId, Map<String, String> extras) {

        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            AnalysisLogger.logError("The  TASDK is not inited, the context can't be null,please init again.");
            return;
        }


        TraceRequest traceRequest;

        if (pendingRequests != null) {
            traceRequest = pendingRequests.get(type);

            if (traceRequest != null && this.processPendingRequest(traceRequest)) {
                return;
            }

        }

        HashMap loginParams = buildLoginParams(type, accountId, clientId, context);
        if (extras != null && extras.size() > 0) {
            JSONObject jsonObject = new JSONObject(extras);
            try {
                String encodeExtInfo = URLEncoder.encode(jsonObject.toString(), "UTF-8");
                loginParams.put("extInfo", encodeExtInfo);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        traceRequest = new TraceRequest(loginParams, type);
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap();
        }
        pendingRequests.put(type, traceRequest);


        this.processPendingRequest(traceRequest);

    }

    /**
     * Starts from DeviceInfo's base params and then sets the login fields, which override any base
     * entry with the same key. The user id comes from AnalysisController and may still be empty
     * here; hasUserId checks it later, and an empty id makes the request wait for the user id
     * callback.
     */
    private HashMap<String, String> buildLoginParams(String loginType, String accountId, String token, Context context) {

        HashMap map = DeviceInfo.getBaseParams(context);

        map.put(SettingsChecker.KEY_PACKAGE_NAME, context.getPackageName());
        map.put(SettingsChecker.KEY_TOKEN, token);
        map.put(SettingsChecker.KEY_LOGIN_TYPE, loginType);
        map.put(SettingsChecker.KEY_ACCOUNT_ID, accountId);
        map.put(SettingsChecker.KEY_PLATFORM, SettingsChecker.VALUE_PLATFORM);
        map.put(SettingsChecker.KEY_USER_ID, AnalysisController.getInstance().getUserIdInfo().token);
        map.put(SettingsChecker.KEY_SDK_VERSION, VERSION_NAME);
        map.put(SettingsChecker.KEY_VERSION_CODE, DeviceUtils.getVersionCode(context) + "");
        map.put(SettingsChecker.KEY_LOCATION, "0.0");

        return map;

    }

    // Handle pending login status here !!
    private boolean processPendingRequest(TraceRequest traceRequest) {

        // Returns true when the request is now being handled, so the caller must not build another
        // one: either it registered for a user id or it was started. Returns false for a null or
        // running request, or when the params hold a user id but AnalysisController has none, in
        // which case nothing happens. It also returns false when no retries remain, after removing
        // the request from the map and the monitor and logging a "0" event.
        if (traceRequest == null) {
            return false;
        }

        if (traceRequest.isRunning()) {
            return false;
        }

        if (!traceRequest.hasUserId()) {
            traceRequest.registerUserIdListener();
            return true;
        }

        if (AnalysisController.getInstance().hasUserId()) {

            // The first send also passes through shouldRetry, so while retries remain a "0" trace
            // event is logged before each start, including the first one.
            if (traceRequest.shouldRetry()) {
                traceRequest.startRequest();
                return true;
            }

            pendingRequests.remove(traceRequest.key);
            NetworkMonitor.getInstance().removeReporter(traceRequest);
            reportLoginStatus(traceRequest.key, false);

        }

        return false;
    }

    /**
     * Logs the login trace event with the login type as key and "1" or "0" as result, so one login
     * can log several events: a "0" before each start or retry and one final result.
     */
    private void reportLoginStatus(String key, boolean success) {

        final Map params = new HashMap(2);

        params.put(SettingsChecker.KEY_TRACE_KEY, key);
        params.put(SettingsChecker.KEY_TRACE_RESULT, success ? "1" : "0");

        AnalyticsApi.logEventWithMap(SettingsChecker.EVENT_LOGIN_TRACE, params);

    }

    /**
     * One login attempt for a type. It POSTs its params and reacts to three kinds of callbacks:
     * the HTTP result, network changes from NetworkMonitor and the user id from AnalyticsApi. Each
     * of these can lead back to processPendingRequest or retryRequest. The request leaves
     * pendingRequests when a reply arrives or when no retries remain.
     */
    private class TraceRequest extends HttpRequestTask implements LoginRequestListener, GetUerIdListener, PosterListener {

        /**
         * This is the same map that buildLoginParams returned, and onSuccess(userId) writes the
         * user id into it.
         */
        Map<String, String> params;
        /**
         * The login type, used as the pendingRequests key and as the trace key in events and
         * listener calls.
         */
        String key;

        TraceRequest(Map map, String traceKey) {

            this.params = map;
            this.key = traceKey;

            // Keeps the request in the network monitor for onNetworkAvailable retries until
            // onSuccess finishes without retrying.
            NetworkMonitor.getInstance().addReporter(this);

            this.setListener(this);

        }

        @Override
        public boolean isPostRequest() {
            return true;
        }

        @Override
        public String getUrl() {

            return "https://accountkit.analytics.example/v1.0/account/trace";

        }

        @Override
        public boolean allowsNullParams() {
            return false;
        }

        @Override
        public Map getParams() {
            return this.params;
        }

        /**
         * Only tells the login listener; the request stays in pendingRequests and in the network
         * monitor, so a network change or a later login of the same type can reach it again.
         */
        @Override
        public void onFailure(String error, int code) {

            if (ALYLogin.getLoginListener() != null) {
                ALYLogin.getLoginListener().onFail(this.key, error);
            }

        }

        /**
         * Handles a completed reply. An empty body, "null" or a body with an error prefix is
         * retried at once while retries remain. Otherwise success needs resultCode 200 and a
         * message equal to MESSAGE_SUCCESS, and a 200 with another message calls no listener. A
         * reply without a result code reads as 0 through optInt, so the listener gets "0:"
         * followed by the body. Unless a retry follows, the request leaves the monitor and its
         * outcome is logged.
         */
        @Override
        public void onSuccess(String result, int code) {

            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.logDebug("LoginAccount onHttpRequestCompleted: " + result);
            }

            // always remove trace request
            pendingRequests.remove(this.key);

            // first , we must ignore the `NULL` and ERROR content!
            if ((TextUtils.isEmpty(result) ||
                    result.startsWith(SettingsChecker.ERROR_PREFIX_A) ||
                    result.startsWith(SettingsChecker.ERROR_PREFIX_B) ||
                    "null".equals(result)) && this.shouldRetry()) {
                // The request was already removed from pendingRequests above, so during this retry
                // a new login of the same type builds a separate request.
                this.retryRequest();
                return;
            }

            boolean success = false;
            try {

                JSONObject object = new JSONObject(result);
                int resultCode = object.optInt(SettingsChecker.KEY_RESULT_CODE);

                // present login success!
                if (resultCode == 200) {

                    String message = object.optString("message");
                    if (message != null && message.equals(SettingsChecker.MESSAGE_SUCCESS)) {
                        success = true;

                        if (ALYLogin.getLoginListener() != null) {
                            ALYLogin.getLoginListener().onSuccess(this.key);
                        }

                    }

                    // We need know what wrong here!
                } else if (ALYLogin.getLoginListener() != null) {
                    ALYLogin.getLoginListener().onFail(this.key, String.valueOf(resultCode) + ":" + result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (ALYLogin.getLoginListener() != null) {
                    ALYLogin.getLoginListener().onFail(this.key, e.getMessage());
                }
            }

            // Every failure, including a parse error, retries while shouldRetry allows it; that
            // call itself logs a "0" event, and the final report comes only after a success or
            // once retries stop.
            if (!success && this.shouldRetry()) {
                this.retryRequest();
                return;
            }

            // unregister android network mointor
            NetworkMonitor.getInstance().removeReporter(this);

            // whether it's success or not, we must report it.
            reportLoginStatus(this.key, success);

        }

        @Override
        public boolean shouldRetry() {

            // Allows a retry while the count is below 5 and AnalysisController has a user id. As a
            // side effect every call that returns true logs one "0" trace event.
            boolean should = this.getRetryCount() < 5 && AnalysisController.getInstance().hasUserId();
            if (should) {
                // send user login event to cloud!
                LoginManager2.this.reportLoginStatus(this.key, false);
            }

            return should;

        }

        @Override
        public String getExtraHeaderValue() {
            // The device id is read through the controller's current context each time a header is
            // needed.
            return DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
        }

        @Override
        public void onNetworkChanged(boolean got, boolean wifi) {
            // Only a gained connection matters; processPendingRequest then restarts the request if
            // it is not running and retries remain.
            if (got) {
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.logDebug("LoginAccount after network ok, try do again!");
                }
                LoginManager2.this.processPendingRequest(this);
            }
        }

        /** Sends again after an answer that was not a success, as the base does after a failure. */
        private void retryRequest() {
            // The count is raised before the restart, so the next shouldRetry sees this attempt
            // and the limit of 5 is reached through this path.
            incrementRetryCount();
            resetRunning();
            startRequest();
        }

        boolean hasUserId() {
            // False for a missing, null or empty user id; buildLoginParams always sets the key, so
            // the value alone decides.
            return this.params != null && this.params.containsKey(SettingsChecker.KEY_USER_ID) && !TextUtils.isEmpty(this.params.get(SettingsChecker.KEY_USER_ID));
        }

        void registerUserIdListener() {
            // After this, processPendingRequest treats the request as handled, and it resumes only
            // when onSuccess(userId) arrives.
            AnalyticsApi.registGetUserIdListener(this);
        }

        @Override
        public void onFail(String error) {

            AnalysisLogger.logDebug(" getuser fail :" + error);

        }

        @Override
        public void onSuccess(String userId) {

            // With a params map, the id is stored and the listener removed, so the callback acts
            // once for this request. Processing then resumes, and it sends the request only if
            // AnalysisController also has a user id.
            if (this.params != null) {

                this.params.put(SettingsChecker.KEY_USER_ID, userId);

                // unregister uer id listener
                AnalyticsApi.unregistGetUserIdListener(this);

                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.logDebug("LoginAccount after userid ok, try do again!");
                }

                LoginManager2.this.processPendingRequest(this);

            }

        }

    }

    /**
     * Sent as the SDK version field in every request.
     */
    private static final String VERSION_NAME = ALYSDKConstant.SDK_VERSION_NAME;

    private static LoginManager2 sInstance = null;

    /**
     * Requests keyed by login type; null until the first request, written on the handler thread
     * and read again from the HTTP, network and user id callbacks.
     */
    private Map<String, TraceRequest> pendingRequests;

}
