/*
 * Static entry point for the host app. Most calls forward to AnalyticsApi, and Context arguments
 * on the deprecated overloads are ignored. init and initWithZone pass AnalyticsApi a callback.
 * That callback may report the install referrer once, sends the install through AppConfigManager
 * when init succeeds, and then calls the stored listener and clears it. openAlyAutoDuration
 * registers ALYAppLifecyleListener on the Application so that activity start and stop counts reach
 * DurationReport. setAlyAutoDurationParam works only after that registration.
 */
package com.zaltavik.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitCallback;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.duration.DurationReport;
import com.statistics.channel.ReferrerReporter;

import java.util.List;
import java.util.Map;

import app.analysis.core.AnalysisController;
import app.config.AppConfigManager;
import app.strings.SettingsChecker;
import billing.purchase.BillingObserver;

public class ALYAnalysis {

    /**
     * Set after the lifecycle listener is registered. It stops a second registration and gates
     * setAlyAutoDurationParam.
     */
    private static boolean hasOpenAutoDuration = false;
    /**
     * Shared by all init calls; called at most once after init finishes and then set back to null.
     */
    private static TasdkinitializdListener mInitListener;

    public static void setCustomerId(String customerId) {
        AnalyticsApi.setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return AnalyticsApi.getCustomerId();
    }


    /**
     * Declares no members of its own, so onSuccess and onFail used after init come from
     * GetUerIdListener.
     */
    public interface TasdkinitializdListener extends GetUerIdListener {

    }

    /**
     * Empty body, so a listener given to init stays until init completes.
     */
    public static void unRegistInitListener() {
    }


    /**
     * Setting the log DEBUG level
     *
     * @param enable 是否打开Debug log 的开关
     */
    public static void enalbeDebugMode(boolean enable) {
        AnalyticsApi.enalbeDebugMode(enable);
    }


    /**
     * Statistical event interface
     *
     * @param eventName
     */
    public static void count(String eventName) {
        AnalyticsApi.count(eventName);
    }

    public static void count(Context context, String eventName) {
        // The context is ignored; the result is the same as count(eventName).
        count(eventName);
    }


    public static void log(String eventName, String value) {
        AnalyticsApi.logEventWithValue(eventName, value);
    }

    @Deprecated
    public static void log(Context context, String eventName, String value) {
        log(eventName, value);
    }

    public static void log(String eventName, Map<String, String> paramsMap) {
        AnalyticsApi.logEventWithMap(eventName, paramsMap);
    }

    @Deprecated
    public static void log(Context context, String eventName, Map<String, String> paramsMap) {
        log(eventName, paramsMap);
    }

    public static void log(String eventName, List<Map<String, String>> maplist) {
        AnalyticsApi.logEventWithMaps(eventName, maplist);
    }

    @Deprecated
    public static void log(Context context, String eventName, List<Map<String, String>> maplist) {
        log(eventName, maplist);
    }


    /**
     * Basic tracking
     *
     * @param eventName
     */
    public static void log(String eventName) {
        AnalyticsApi.logEvent(eventName);
    }

    @Deprecated
    public static void log(Context context, String eventName) {
        log(eventName);
    }

    /**
     * Getting AF Attribution Data
     *
     * @param customerId
     * @param listener
     */
    public static void getConversionData(String customerId, AFConversionDataResultListener listener) {
        AnalyticsApi.getConversionData(customerId, listener);
    }

    public static void getConversionData(Map<String, Object> map, AFConversionDataResultListener listener) {
        AnalyticsApi.getConversionData(map, listener);
    }

    public static void getDLData(String channelId, UserDlLayerDataListener listener) {
        AnalyticsApi.getUserDlLayerDataForKey(channelId, listener);
    }


    public static void getDLData(Map<String, Object> map, UserDlLayerDataListener listener) {
        AnalyticsApi.getUserDlLayerData(map, listener);
    }

    public static void getUserABTestData(String playerId, UserAbTestDataListener listener) {
        // Before init, AnalysisController has no context; the request is skipped, only a log line
        // is written, and the listener is not called.
        if (AnalysisController.getInstance().getContext() != null && !TextUtils.isEmpty(playerId)) {
            AnalyticsApi.requestAbTestDataForKey(playerId, listener);
        } else {
            AnalysisLogger.log("getUserABTestData fail : TASDK is not initialized or playerId is empty");
        }
    }

    public static void getUserABTestData(UserAbTestDataListener listener) {
        // Same guard without the playerId check; before init the listener is not called.
        if (AnalysisController.getInstance().getContext() != null) {
            AnalyticsApi.requestAbTestData(listener);
        } else {
            AnalysisLogger.log("TASDK is not initialized");
        }
    }


    public static void getUserAdLayerData(UserAdLayerDataListener listener) {
        AnalyticsApi.getUserAdLayerData(listener);
    }

    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        AnalyticsApi.getPayUserLayerData(listener);
    }

    public static void setExtra(Map<String, String> map) {
        AnalyticsApi.setExtra(map);
    }

    @Deprecated
    public static void setExtra(Context context, Map<String, String> map) {
        setExtra(map);
    }


    public static void clearExtra() {
        AnalyticsApi.clearExtra();
    }

    public static Map<String, String> getExtraMap() {
        return AnalyticsApi.getExtraMap();
    }

    public static String getVersion() {
        return ALYSDKConstant.SDK_VERSION_NAME;
    }

    public static String getProductId() {
        return AnalyticsApi.getProductId();
    }

    public static String getProductId(Context context) {
        return getProductId();
    }

    public static String getDid(Context context) {
        return AnalyticsApi.getDid(context);
    }

    public static String getAid(Context context) {
        return AnalyticsApi.getAid(context);
    }


    public static String getUserId() {
        return AnalyticsApi.getUserId();
    }

    @Deprecated
    public static String getOpenId() {
        return AnalyticsApi.getOpenId();
    }


    @Deprecated
    public static String getUserId(Context context) {
        return getUserId();
    }

    public static void setFirebaseId(String firebaseId) {
        AnalyticsApi.setFirebaseId(firebaseId);
    }

    public static void setAFId(String afId) {
        AnalyticsApi.setAFId(afId);
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalyticsApi.registGetUserIdListener(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalyticsApi.unregistGetUserIdListener(listener);
    }

    public static String getOpenId(Context context) {
        return AnalyticsApi.getOpenId(context);
    }

    public static boolean getAccessPrivacyInformation() {
        return AnalyticsApi.getAccessPrivacyInformation();
    }

    public static void disableAccessPrivacyInformation() {
        AnalyticsApi.disableAccessPrivacyInformation();
    }


    public static void init(Context context, String appKey, String accountId) {
        // Uses zone 0 and no listener; any listener kept from an earlier call is still notified.
        initWithZone(context, appKey, accountId, 0);
    }


    public static void init(Context context, String appKey, String accountId, TasdkinitializdListener listener) {
        initWithZone(context, appKey, accountId, 0, listener);
    }

    public static void initWithZone(Context context, String appKey, String accountId, int mZone) {
        AnalyticsApi.initSdk(context, appKey, accountId, new InitCallback() {
            @Override
            public void doBackgroundOnInting(String appKey, String accountId) {
                // The install referrer is reported only once
                if (!PrefsHelper.getBoolean("SHARE_HANCE_KEY_INSTALL_REPORT")) {
                    // Reports only when the referrer client class can be found at runtime;
                    // otherwise it only logs.
                    if (DeviceUtils.hasClass(SettingsChecker.REFERRER_CLIENT_CLASS)) {
                        ReferrerReporter.report();
                    } else {
                        AnalysisLogger.logInfo("===> install referrer miss REFERRER_CLIENT_CLASS or not gaid ");
                    }
                } else {
                    AnalysisLogger.logInfo("===> install referrer has be sent. ");
                }
            }

            @Override
            public boolean isApkPromotion() {
                return false;
            }

            @Override
            public void doSomethingAfterInit(boolean initSuccess, String message) {
                // The install is sent only on success, while the listener is told of either
                // outcome.
                if (initSuccess) {
                    AppConfigManager.sendInstall();
                }

                if (mInitListener != null) {
                    if (initSuccess) {
                        mInitListener.onSuccess(message);
                    } else {
                        mInitListener.onFail(message);
                    }
                    // Cleared so that a later init without a listener does not notify the same one
                    // twice.
                    mInitListener = null;
                }


            }
        });
    }


    public static void initWithZone(Context context, String appKey, String accountId, int mZone, TasdkinitializdListener listener) {
        // A null listener keeps the earlier one. With two inits in flight, the latest non-null
        // listener is told by whichever callback runs first and then cleared.
        if (listener != null) {
            mInitListener = listener;
        }
        initWithZone(context, appKey, accountId, mZone);
    }


    public static void startObservingTransactions(Context context) {
        // Both observing calls go through BillingObserver.getInstance(context), so start and stop
        // act on what that method returns for the context.
        BillingObserver.getInstance(context).startObservingTransactions();
    }

    public static void stopObservingTransactions(Context context) {
        BillingObserver.getInstance(context).stopObservingTransactions();
    }


    /**
     * 自动上报duration
     *
     * @param context context
     */
    public static void openAlyAutoDuration(Context context) {
        // The static flag limits registration to once per process, so repeated calls do not count
        // each activity twice.
        if (!hasOpenAutoDuration) {
            // The application context is cast to Application because
            // registerActivityLifecycleCallbacks is defined there.
            Context c = context.getApplicationContext();
            ((Application) c).registerActivityLifecycleCallbacks(new ALYAppLifecyleListener());
            hasOpenAutoDuration = true;
        }


    }

    public static void setAlyAutoDurationParam(String contry, String city, String storeId, String realChannel) {
        // Parameters passed before openAlyAutoDuration are dropped with a log line, so callers
        // must open auto duration first.
        if (!hasOpenAutoDuration) {
            AnalysisLogger.log("please open auto duration first");
            return;
        }
        DurationReport.setParam(contry, city, storeId, realChannel);
    }

}
