/*
 * Queues report posts to a fixed HTTPS endpoint, sending progress text to a ZFReportListener and
 * parsed results to a ZFReporterOuterListener. logReport builds a parameter map from device data,
 * stored preferences, controller state and the caller's arguments, then adds a ReportRequest to
 * the shared list and passes it to sendRequest. A request without a DEVICE_ID value waits for a
 * user-id callback, which sends it again. A request that may no longer retry is dropped. Each
 * request also registers with NetworkMonitor, so a restored connection can resend it. The list is
 * guarded by locking on itself, and both listeners are plain fields set through their setters.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.zflog.ZFReportListener;

import app.config.AppConfigManager;
import app.strings.SettingsChecker;
import app.analysis.core.AnalysisController;
import analysis.net.HttpRequestTask;
import analysis.net.PosterListener;
import app.tracking.net.LoginRequestListener;
import app.tracking.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportManager {

    /**
     * Receives the result parsed from each completed post. While null, results are only logged and
     * passed to the report listener.
     */
    private ZFReporterOuterListener outerListener;
    /**
     * Holds requests from logReport until they finish or are given up. Each add and remove locks
     * on this list.
     */
    private ArrayList<ReportRequest> requests = new ArrayList<>();
    private ZFReportListener reportListener;
    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads. The second null check inside the lock stops two threads from each creating one.
     */
    private static volatile ReportManager sInstance;

    public static ReportManager getInstance() {
        if (sInstance == null) {
            synchronized (ReportManager.class) {
                if (sInstance == null) {
                    sInstance = new ReportManager();
                }
            }
        }
        return sInstance;
    }

    public void setOuterListener(ZFReporterOuterListener listener) {
        this.outerListener = listener;
    }

    /**
     * Removing a request that is not in the list does nothing.
     */
    protected void removeRequest(ReportRequest request) {
        synchronized (requests) {
            if (requests.contains(request)) {
                requests.remove(request);
            }
        }
    }

    public void setReportListener(ZFReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Checking isRunning first keeps the network callback and the user-id callback from posting
     * the same request twice. If the controller is not initialized, the request stays queued and
     * nothing is sent until a later callback calls this method again.
     */
    protected void sendRequest(ReportRequest request) {
        if (request.isRunning()) {
            return;
        }
        // The request is parked instead of posted: onSuccess(String userId) fills DEVICE_ID and
        // then calls back into this method.
        if (!request.hasUserId()) {
            request.registerUserIdListener();
            AnalysisLogger.debug("logReportRequest() The userId is not exist, wait to send after got it");
            notifyListener(SettingsChecker.TAG_NO_USER_ID, "logReportRequest() The userId is not exist, wait to send after got it.");
            return;
        }
        if (AnalysisController.getInstance().isInitialized()) {
            if (request.shouldRetry()) {
                notifyListener(SettingsChecker.TAG_NO_USER_ID, "logReportRequest() start, left retry times: " + request.getRetryCount());
                request.startRequest();
            } else {
                notifyListener(SettingsChecker.TAG_GIVE_UP, "logReportRequest() give up after max retry times.");
                removeRequest(request);
            }
        }
    }

    /**
     * One post of one parameter map. It acts as its own listener for the HTTP result, network
     * changes and user-id lookup. key holds the map's hashCode taken at creation.
     */
    private class ReportRequest extends HttpRequestTask implements PosterListener, LoginRequestListener, GetUerIdListener {
        public int retryCount;
        public Map<String, String> params;
        public int key;

        public ReportRequest(int key, Map<String, String> params, int retryCount) {
            super();
            this.key = key;
            this.params = params;
            this.retryCount = retryCount;
            // Because this runs in the constructor, the monitor holds every request from creation
            // until onSuccess removes it.
            NetworkMonitor.getInstance().addReporter(this);
            setListener(this);

        }

        @Override
        public String getUrl() {
            return "https://ssl08.analytics.example/p/ggdirect";
        }

        /**
         * Returns the live map, so a DEVICE_ID filled in later by the user-id callback is included
         * in the next post.
         */
        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public boolean allowsNullParams() {
            return false;
        }

        @Override
        public String getExtraHeaderValue() {
            // The header value is the user agent built from the controller's context.
            return com.zaltavik.analysis.utils.DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
        }

        /**
         * The outer listener gets onSuccess only when the body's "message" equals "ok", ignoring
         * case. A missing or empty message gives "inner error", and any other message passes the
         * raw body to onFail, as does a body that is not JSON.
         */
        @Override
        public void onSuccess(String result, int responseCode) {
            if(ALYSDKConstant.DEBUG)
                AnalysisLogger.debug("ZFLogReport complete: " + result);
            if (outerListener != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String message = json.optString("message", "");
                    if (TextUtils.isEmpty(message)) {
                        // This return also skips the result notice and the two removals below, so
                        // such a request stays both in the list and with the monitor.
                        outerListener.onFail("inner error");
                        return;
                    }
                    if(message.toLowerCase().equals("ok"))
                    {
                        outerListener.onSuccess();
                    }
                    else
                    {
                        outerListener.onFail(result);
                    }
                } catch (Throwable t) {
                    if(ALYSDKConstant.DEBUG)
                        t.printStackTrace();
                    outerListener.onFail(result);
                }
            }
            // Reached after an "ok", another message or a body that is not JSON alike. The request
            // then leaves both the list and the monitor and is not retried.
            notifyListener(SettingsChecker.TAG_RESULT, "result: " + result);
            removeRequest(this);
            NetworkMonitor.getInstance().removeReporter(this);
        }

        public boolean isAsync() {
            return true;
        }

        /**
         * A failed post leaves the request queued and registered with the monitor, so only a later
         * network change resends it.
         */
        @Override
        public void onFailure(String result, int responseCode) {

        }

        /**
         * Looks at the DEVICE_ID entry that fillParams takes from the controller's user-id info. A
         * missing key, a null value or "" all count as no id.
         */
        boolean hasUserId() {
            if (params == null || !params.containsKey(SettingsChecker.DEVICE_ID)) {
                return false;
            }
            String deviceId = params.get(SettingsChecker.DEVICE_ID);
            return !TextUtils.isEmpty(deviceId);
        }

        void registerUserIdListener() {
            AnalyticsApi.registGetUserIdListener(this);
        }

        @Override
        public void onFail(String error) {
            // Only logs: the listener stays registered and the request stays queued.
            AnalysisLogger.warn("getuserId fail:" + error);
        }

        @Override
        public void onSuccess(String userId) {
            // Writes into the same map that getParams returns. The listener is unregistered before
            // resending, so a second callback does not post again.
            params.put(SettingsChecker.DEVICE_ID, userId);
            if(ALYSDKConstant.DEBUG)
                AnalysisLogger.debug("ZFLogReport getUserid: " + userId);
            AnalyticsApi.unregistGetUserIdListener(this);
            if (!isRunning()) {
                if(ALYSDKConstant.DEBUG)
                    AnalysisLogger.debug("ZFLogReport after getuser, request again!");
                sendRequest(this);
            }
        }

        @Override
        public boolean shouldRetry() {
            // With a retry count of 3 this still returns true, and with 4 it returns false. It
            // also returns false while the controller is not initialized.
            return getRetryCount() <= 3 && AnalysisController.getInstance().isInitialized();
        }


        /**
         * When the network comes back, an idle request is resent if it may retry. Otherwise, once
         * the controller is ready, it is finished through onSuccess with a placeholder result,
         * which removes it from both the queue and the monitor.
         */
        @Override
        public void onNetworkChanged(boolean hasNetwork, boolean isWifi) {
            if (hasNetwork && !isRunning()) {
                if(ALYSDKConstant.DEBUG)
                    AnalysisLogger.debug("ZFLogReport after network ok, request again!");
                if (shouldRetry()) {
                    sendRequest(this);
                } else if (AnalysisController.getInstance().isInitialized()) {
                    onSuccess(SettingsChecker.NETWORK_RESTORED, 0);
                }
            }
        }
    }

    /**
     * Returns false only when the controller has no context. In that case an NPE_ZF_LOG event
     * carrying original is logged if a user id exists. Otherwise it returns true once the request
     * is queued, whatever the post's later outcome.
     */
    public boolean logReport(String original, String signature, String player, String server, HashMap<String, String> params) {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            AnalysisLogger.warn("The  TASDK is not inited, the context can't be null.");
            if (!TextUtils.isEmpty(AnalyticsApi.getUserId())) {
                AnalyticsApi.logEventWithValue("NPE_ZF_LOG", original);
            }
            return false;
        }
        Map<String, String> map = new HashMap<>(14);
        fillBaseParams(map, context, player, server);
        // The caller's original goes under ORIGINAL_KEY. The ORIGINAL key already holds player
        // from fillBaseParams.
        map.put(SettingsChecker.ORIGINAL_KEY, original);

        if (!TextUtils.isEmpty(signature)) {
            map.put(SettingsChecker.SIGNATURE_KEY, signature);
        }
        if (params != null && params.size() > 0) {
            // Extra params are sent as one JSON string, and only when there is at least one entry.
            map.put(SettingsChecker.PARAMS_KEY, com.zaltavik.analysis.utils.MapUtils.toJsonString(params));
        }
        int key = map.hashCode();
        ReportRequest taskRequest = new ReportRequest(key, map, 0);
        // The request is added before buildReportString, so the report count it shows includes
        // this request.
        synchronized (requests) {
            requests.add(taskRequest);
        }
        buildReportString(map);
        sendRequest(taskRequest);
        return true;
    }

    private void fillBaseParams(Map<String, String> map, Context context, String player, String server) {
        // The device map is added first, so any key that fillParams also sets takes fillParams'
        // value.
        map.putAll(com.zaltavik.analysis.utils.DeviceInfo.getDeviceInfoMap(context));
        // player arrives as fillParams' `original` and server as its `signature`, so they are
        // stored under ORIGINAL and SIGNATURE.
        fillParams(context, map, player, server);
    }

    /**
     * Produces a "name :value;" summary of selected entries, led by the queue size. A key missing
     * from the map prints as "null", for example a summary without a signature ends its
     * SIGNATURE_KEY part with " :null;".
     */
    private void buildReportString(Map<String, String> params) {
        if (reportListener == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(SettingsChecker.REPORT_COUNT).append(requests.size()).append(";");
        buffer.append(SettingsChecker.USER_ID).append(" :").append(params.get(SettingsChecker.USER_ID) + ";");
        buffer.append(SettingsChecker.GAME_PLAYER_ID).append(" :").append(params.get(SettingsChecker.GAME_PLAYER_ID) + ";");
        buffer.append(SettingsChecker.PRODUCT_ID).append(" :").append(params.get(SettingsChecker.PRODUCT_ID) + ";");
        buffer.append(SettingsChecker.SIGNATURE).append(" :").append(params.get(SettingsChecker.SIGNATURE)+ ";");
        buffer.append(SettingsChecker.ORIGINAL).append(" :").append(params.get(SettingsChecker.ORIGINAL) + ";");
        buffer.append(SettingsChecker.SUBC_ID).append(" :").append(params.get(SettingsChecker.SUBC_ID)+ ";");
        buffer.append(SettingsChecker.PROMOTION_ID).append(" :").append(params.get(SettingsChecker.PROMOTION_ID) + ";");
        buffer.append(SettingsChecker.SIGNATURE_KEY).append(" :").append(params.get(SettingsChecker.SIGNATURE_KEY) + ";");
        buffer.append(SettingsChecker.VERSION_KEY).append(" :").append(ALYSDKConstant.SDK_VERSION_NAME + ";");
        reportListener.onReport(SettingsChecker.REPORT_TYPE, buffer.toString());
    }

    /**
     * Messages are dropped when no report listener is set.
     */
    private void notifyListener(String tag, String msg) {
        if (reportListener != null) {
            reportListener.onReport(tag, msg);
        }
    }

    private void fillParams(Context context, Map<String, String> map, String original, String signature) {
        // Stored user and game player ids fall back to "" when absent, so those entries are never
        // null.
        String userid = PrefsHelper.getString(SettingsChecker.USER_ID_PREF);
        userid = userid == null ? "" : userid;
        map.put(SettingsChecker.USER_ID, userid);

        String gamePlayerId = PrefsHelper.getString(SettingsChecker.GAME_PLAYER_ID_PREF);
        gamePlayerId = gamePlayerId == null ? "" : gamePlayerId;
        // DEVICE_IDENTITY comes from DeviceUtils. The separate DEVICE_ID below comes from the
        // controller's user-id info and is the value hasUserId checks.
        map.put(SettingsChecker.DEVICE_IDENTITY, DeviceUtils.getDeviceId(context));
        map.put(SettingsChecker.PRODUCT_ID, AnalysisController.getInstance().getUserIdInfo().productId);
        map.put(SettingsChecker.PLATFORM_ID, String.valueOf(AnalysisController.getInstance().getUserIdInfo().platformId));

        // A new DeviceInfo is built for every report, so network state and time zone reflect the
        // moment of the call.
        String deviceInfo = new DeviceInfo(context).toJson();
        map.put(SettingsChecker.DEVICE_INFO, deviceInfo);

        map.put(SettingsChecker.PACKAGE_NAME, context.getPackageName());
        map.put(SettingsChecker.DEVICE_ID, AnalysisController.getInstance().getUserIdInfo().deviceId);
        map.put(SettingsChecker.SUBC_ID, AppConfigManager.getCampaign());
        map.put(SettingsChecker.PROMOTION_ID, AppConfigManager.getReferrer());
        // EXTRA is "" when the shared extra map has no EXTRA_KEY entry.
        map.put(SettingsChecker.EXTRA, AnalyticsApi.getExtraMap().containsKey(SettingsChecker.EXTRA_KEY) ? AnalyticsApi.getExtraMap().get(SettingsChecker.EXTRA_KEY) : "");
        map.put(SettingsChecker.GAME_PLAYER_ID, gamePlayerId);
        map.put(SettingsChecker.SIGNATURE, signature);
        map.put(SettingsChecker.ORIGINAL, original);
        map.put(SettingsChecker.VERSION_KEY, ALYSDKConstant.SDK_VERSION_NAME);
        map.put("drmid", com.zaltavik.analysis.utils.DeviceInfo.getDrmId());

        // Each debug line separates its label from the value with a full-width colon.
        AnalysisLogger.debug("makeParamsMap(),product_id\uff1a" + AnalysisController.getInstance().getUserIdInfo().productId);
        AnalysisLogger.debug("makeParamsMap(),signature\uff1a" + signature);
        AnalysisLogger.debug("makeParamsMap(),original\uff1a" + original);
        AnalysisLogger.debug("makeParamsMap(),promotion_id\uff1a" + AppConfigManager.getReferrer());
        AnalysisLogger.debug("makeParamsMap(),subc_id\uff1a" + AppConfigManager.getCampaign());
        AnalysisLogger.debug("makeParamsMap(),device_id\uff1a" + AnalysisController.getInstance().getUserIdInfo().deviceId);
        AnalysisLogger.debug("makeParamsMap(),game_player_id\uff1a" + gamePlayerId);
        AnalysisLogger.debug("makeParamsMap(),user_id\uff1a" + userid);
        AnalysisLogger.debug("makeParamsMap(),psdk_version\uff1a4.2.1.0");
        AnalysisLogger.debug("makeParamsMap(),drmid\uff1a" + com.zaltavik.analysis.utils.DeviceInfo.getDrmId());
    }
}
