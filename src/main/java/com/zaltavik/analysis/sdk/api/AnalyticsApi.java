/*
 * Static entry points that forward every call to the AnalysisController singleton. The event
 * methods share one order: send the startup event if the controller asks for it, drop keys that
 * the config does not enable, encode the value through LogRecordBuilder, then queue an EventRecord
 * on the controller. The extra map is created lazily as a ConcurrentHashMap on the controller's
 * user info. The AF and Firebase ids are held on that user info before initialization and passed
 * straight to the controller after it. AB, layer and conversion requests hand their listeners to
 * the controller.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analysis.core.AnalysisController;
import app.sdk.internal.event.EventLevel;
import app.sdk.internal.event.EventRecord;
import app.sdk.internal.event.LogRecordBuilder;
import app.strings.SettingsChecker;

public class AnalyticsApi {

    public static void enalbeDebugMode(boolean enable) {
        // This flag gates the debug key logging inside logEvent, logEventWithValue and
        // logEventWithMaps.
        ALYSDKConstant.DEBUG_LOG_ENABLED = enable;
    }

    //初始化 sdk入口

    /**
     * 初始化SDK
     */
    public static void initSdk(Context paramContext, String appKey, String appSecret, InitCallback initConfig) {
        // Passes true for the flag that initSdkWithConfig exposes as enableSafeGuard.
        AnalysisController.getInstance().start(paramContext, appKey, appSecret, true, initConfig);
    }

    /**
     *  开启SDK
     */
    public static void initSdkSimple(Context paramContext, String appKey, String appSecret) {
        // Same as initSdk but with no callback.
        AnalysisController.getInstance().start(paramContext, appKey, appSecret, true, null);
    }

    /**
     * 初始化SDK
     */
    public static void initSdkWithConfig(Context paramContext, String appKey, String appSecret, boolean enableSafeGuard) {
        AnalysisController.getInstance().start(paramContext, appKey, appSecret, enableSafeGuard, null);
    }

    /**
     * 是否是具备条件初始化过
     * */
    public static boolean isSdkInitialized() {
        return AnalysisController.getInstance().isInitialized();
    }

    /**
     * 禁止获取隐私信息
     */
    public static void disableAccessPrivacyInformation() {
        AnalysisController.getInstance().disableAccessPrivacyInformation();
    }

    /**
     * 是否允许获取隐私信息
     */
    public static boolean getAccessPrivacyInformation() {
        return AnalysisController.getInstance().getAccessPrivacyInformation();
    }

    /**
     *  设置全局变量
     */
    public static void setExtra(Map<String, String> paramMap) {
        // A null or empty map is ignored, and keys that already exist are overwritten by putAll;
        // if extraMap is the ConcurrentHashMap created here, a null key or value makes putAll
        // throw NullPointerException.
        if ((paramMap != null) && (paramMap.size() != 0)) {
            // Created lazily here and in getExtraMap, so both methods end up working on the same
            // map instance.
            if (AnalysisController.getInstance().getUserIdInfo().extraMap == null) {
                AnalysisController.getInstance().getUserIdInfo().extraMap = new ConcurrentHashMap<>();
            }
            AnalysisController.getInstance().getUserIdInfo().extraMap.putAll(paramMap);
        }
    }

    /**
     * 获取userId
     */
    public static String getUserId() {
        return AnalysisController.getInstance().getUserIdInfo().userId;
    }

    /**
     * 获取productId
     */
    public static String getProductId() {
        return AnalysisController.getInstance().getUserIdInfo().productId;
    }

    /**
     *  获取openId
     */
    public static String getOpenId(Context currContext){
        String openId = "";
        // When PrefsHelper is not yet initialized, it is first initialized with the given context;
        // with a null context the method returns "" without reading.
        if(PrefsHelper.isInitialized()){
            openId = DeviceUtils.getOpenId();
        }else {
            if(currContext != null) {
                PrefsHelper.init(currContext);
                openId = DeviceUtils.getOpenId();
            }
        }
        return openId;
    }

    /**
     *  获取openId
     */
    public static String getOpenId() {
        // Unlike the Context overload, this does not check or initialize PrefsHelper before
        // reading.
        return DeviceUtils.getOpenId();
    }


    /**
     *  获取全局变量
     */
    public static Map<String, String> getExtraMap() {
        if (AnalysisController.getInstance().getUserIdInfo().extraMap == null) {
            AnalysisController.getInstance().getUserIdInfo().extraMap = new ConcurrentHashMap<>();
        }
        // Returns the live map, so changes the caller makes to it affect the extras directly.
        return AnalysisController.getInstance().getUserIdInfo().extraMap;
    }

    /**
     *  清理全局变量
     */
    public static void clearExtra() {
        if (AnalysisController.getInstance().getUserIdInfo().extraMap != null) {
            // Clears the entries but keeps the instance, so maps already returned by getExtraMap
            // stay valid and become empty.
            AnalysisController.getInstance().getUserIdInfo().extraMap.clear();
        }
    }

    /**
     * 手动注入AFID
     * 未初始化时先缓存，初始化后直接设置
     */
    public static void setAFId(String afId) {
        // A null or empty id only logs a warning and changes nothing.
        if (TextUtils.isEmpty(afId)) {
            AnalysisLogger.logWarn("afId  is empty ");
            return;
        }

        if (!AnalysisController.getInstance().isInitialized()) {
            AnalysisLogger.logDebug(" will auto call setAFid after init");
            // Each call before initialization overwrites this field, so only the latest id is
            // kept.
            AnalysisController.getInstance().getUserIdInfo().afId = afId;
        } else {
            AnalysisController.getInstance().setAfId(afId);
        }

    }

    /**
     * 手动注入FirebaseId
     * 未初始化时先缓存，初始化后直接设置
     */
    public static void setFirebaseId(String firebaseId) {
        if (TextUtils.isEmpty(firebaseId)) {
            AnalysisLogger.logWarn("firebaseId is empty ");
            return;
        }
        if (!AnalysisController.getInstance().isInitialized()) {
            AnalysisLogger.logDebug(" will auto call toSendFirebaseId after init");
            // Like setAFId, only the last id set before initialization is kept.
            AnalysisController.getInstance().getUserIdInfo().firebaseId = firebaseId;
        } else {
            AnalysisController.getInstance().setFirebaseId(firebaseId);
        }
    }

    /**
     * 设置CustomerId
     */
    public static void setCustomerId(String customerId) {
        AnalysisController.getInstance().setCustomerId(customerId);
    }

    /**
     * 获取CustomerId
     */
    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    /**
     * 获取AID
     */
    public static String getAid(Context paramContext) {
        String aid =  "";
        // Any Throwable from the lookup is swallowed and "" is returned.
        try {
            aid =  DeviceUtils.getAndroidId(paramContext);
        }catch (Throwable localThrowable) {}
        return aid;

    }

    /**
     * 获取DID
     */
    public static String getDid(Context paramContext) {
        String did = "";
        // Any failure yields "" instead of propagating.
        try {
            did = DeviceUtils.getDeviceId(paramContext);
        } catch (Throwable localThrowable) {}
        return did;
    }


    //记录事件 接口

    /**
     *  记录埋点
     */
    public static void logEvent(String key){
        // The startup check runs before the key filter, so even a disabled key can trigger the
        // startup event.
        if (AnalysisController.getInstance().shouldReportStartup()) {
            reportStartupEvent();
        }
        // A key that is not enabled by config is dropped silently, and nothing is queued.
        if (!AnalysisController.getInstance().isConfigEnabled(key)) {
            return;
        }

        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("logEvent key: " + key);
        }
        // Plain events carry a null value.
        EventRecord eventRecord = LogRecordBuilder.createRecord(key, ALYSDKConstant.EVENT_TYPE_PLAIN, EventLevel.ALYEventLevel_High_Prority, null);
        AnalysisController.getInstance().addEventRecord(eventRecord);
    }

    /**
     *  记录埋点
     */
    public static void logEventWithValue(String key, String value) {
        if (AnalysisController.getInstance().shouldReportStartup()) {
            reportStartupEvent();
        }
        if (!AnalysisController.getInstance().isConfigEnabled(key)) {
            return;
        }
        String encodedValue = "";

        // A null or empty value is recorded as "", but a non-empty value whose encoding comes back
        // empty drops the whole event.
        if (TextUtils.isEmpty(value)) {
            encodedValue = "";
        } else {
            encodedValue = LogRecordBuilder.encodeValue(value);
            if (TextUtils.isEmpty(encodedValue)) {
                return;
            }
        }
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("logEvent key: " + key + ", value: " + value);
        }
        EventRecord eventRecord = LogRecordBuilder.createRecord(key, ALYSDKConstant.EVENT_TYPE_VALUE, EventLevel.ALYEventLevel_High_Prority, encodedValue);
        AnalysisController.getInstance().addEventRecord(eventRecord);
    }

    /**
     * 标记一次记数
     */
    public static void count(String key) {
        if (AnalysisController.getInstance().shouldReportStartup()) {
            reportStartupEvent();
        }

        if (!AnalysisController.getInstance().isConfigEnabled(key)) {
            return;
        }

        // Each count is sent as the encoded value "1"; only a null encoding is rejected here, not
        // an empty one.
        String encodedValue = LogRecordBuilder.encodeValue("1");
        if (encodedValue == null) {
            return;
        }
        EventRecord eventRecord= LogRecordBuilder.createRecord(key, ALYSDKConstant.EVENT_TYPE_COUNT, EventLevel.ALYEventLevel_High_Prority, encodedValue);
        // Only count sets time here, from DeviceUtils.getDate(); the other log methods keep the
        // record as createRecord returns it.
        eventRecord.time = DeviceUtils.getDate();
        AnalysisController.getInstance().addEventRecord(eventRecord);
    }

    /**
     * 注册userId监听
     */
    public static void registGetUserIdListener(GetUerIdListener listener){
        AnalysisController.getInstance().registGetUserIdListener(listener);
    }
    /**
     * 取消注册userId监听
     */
    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().unregistGetUserIdListener(listener);
    }


    /**
     * 记录埋点
     */
    public static void logEventWithMap(String key, Map<String, String> data) {
        List<Map<String,String>> list = new ArrayList<>();
        // A null map is wrapped as a one-element list, so the list is never null and an empty
        // encoding causes the event to be skipped.
        list.add(data);
        logEventWithMaps(key, list);
    }

    /**
     * 记录埋点
     */
    public static void logEventWithMaps(String key,  List<Map<String, String>> data) {
        if (AnalysisController.getInstance().shouldReportStartup()) {
            reportStartupEvent();
        }
        if (!AnalysisController.getInstance().isConfigEnabled(key)) {
            return;
        }

        String encodedValue = LogRecordBuilder.encodeList(data);
        // A null list goes on with whatever encodeList returned, while a non-null list that
        // encodes to empty is dropped.
        if ((data != null) && (TextUtils.isEmpty(encodedValue))) {
            return;
        }
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
            AnalysisLogger.logDebug("logEvent key: " + key + ", value: " + data);
        }

        EventRecord eventRecord = LogRecordBuilder.createRecord(key, ALYSDKConstant.EVENT_TYPE_MAPS, EventLevel.ALYEventLevel_High_Prority, encodedValue);
        AnalysisController.getInstance().addEventRecord(eventRecord);

    }

    /**
     * 首次打点上报
     */
    public static void reportStartupEvent() {
        // The value is the current time in milliseconds as a string.
        String encodedValue = LogRecordBuilder.encodeValue("" + System.currentTimeMillis());

        // Written under STARTUP_EVENT_KEY without the isConfigEnabled check that the other log
        // methods apply.
        EventRecord eventRecord = LogRecordBuilder.createRecord(SettingsChecker.STARTUP_EVENT_KEY, ALYSDKConstant.EVENT_TYPE_VALUE,
                EventLevel.ALYEventLevel_High_Prority, encodedValue);
        AnalysisController.getInstance().addEventRecord(eventRecord);
        // Called only after the record is queued.
        AnalysisController.getInstance().markStartupReported();
    }


    //获取AB实验

    /**
     * 请求ab测试结果
     */
    public static void requestAbTestData(UserAbTestDataListener abTestDataListener) {
        // Passes an empty key, whereas requestAbTestDataForKey passes the caller's key to the same
        // controller method.
        AnalysisController.getInstance().getAbTestData("", abTestDataListener);

    }

    /**
     * 请求指定key的ab测试结果
     */
    public static void requestAbTestDataForKey(String key, UserAbTestDataListener abTestDataListener) {
        AnalysisController.getInstance().getAbTestData(key, abTestDataListener);

    }

    //获取投放实验

    /**
     * 获取投放实验
     */
    public static void getUserDlLayerData(Map<String, Object> data,UserDlLayerDataListener dlLayerDataListener) {
        // Hands the caller's map to handleDlLayerData; the key variant below calls
        // getUserDlLayerData instead.
        AnalysisController.getInstance().handleDlLayerData(data,dlLayerDataListener);
    }

    /**
     * 获取投放实验,只获取指定的key
     */
    public static void getUserDlLayerDataForKey(String key, UserDlLayerDataListener dlLayerDataListener) {
        AnalysisController.getInstance().getUserDlLayerData(key,dlLayerDataListener);
    }

    /**
     * SDK-Conversion：拉取投放实验逻辑
     */
    public static void getConversionData(Map<String, Object> data, AFConversionDataResultListener listener){
        // The Map overload goes to handleConversionData, and the String overload goes to
        // requestConversionData.
        AnalysisController.getInstance().handleConversionData(data,listener);
    }

    /**
     * SDK-Conversion：拉取投放实验逻辑
     */
    public static void getConversionData(String userId, AFConversionDataResultListener callBack){
        AnalysisController.getInstance().requestConversionData(userId,callBack);
    }

    /**
     * 拉取投放实验逻辑--用户广告分层
     */
    public static void getUserAdLayerData(UserAdLayerDataListener listener) {
        AnalysisController.getInstance().getUserAdLayerData(listener);
    }
    /**
     * 拉取投放实验逻辑--付费用户分层实验
     */
    public static void getPayUserLayerData(PayUserLayerDataListener payUserLayerDataListener) {
        AnalysisController.getInstance().getPayUserLayerData(payUserLayerDataListener);
    }

    /**
     * 重新拉取事件开关配置
     */
    public static void refreshConfig() {
        // The last check time is updated before the config request is made.
        AnalysisController.getInstance().updateLastCheckTime();
        AnalysisController.getInstance().requestConfig();
    }
}
