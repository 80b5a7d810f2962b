/*
 * Gives a Unity game static entry points to initialise the analytics SDK, log events, sign users
 * in and request remote data, forwarding each call to ALYAnalysis, ALYLogin, DurationReport,
 * ZFLogReport or TaSdkHelper. Before calls that need an Activity, ensureActivity fills the
 * inherited weak reference, first from a static field of the Unity player class and then from the
 * reflective foreground lookup. locateUnityPlayer also finds the player object and its
 * send-message method. Those two, together with the GameObject and callback names that only
 * initTrace sets, are shared static state that UnityMessageSender reads. Asynchronous results come
 * back through listener classes that pass named event strings to messageSender, so Unity receives
 * them only after that state is filled.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.sdk.ext.TaSdkHelper;
import com.zaltavik.zflog.ZFLogReport;

import app.strings.SettingsChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPTraceProxy extends ActivityHolder{

    /**
     * Player instance found by locateUnityPlayer. It is the receiver when sendMessageMethod is
     * invoked, and UnityMessageSender reads it directly.
     */
    static Object unityPlayer = null;

    /**
     * Declared player method whose name equals SettingsChecker.sendMessageMethodName. It stays
     * null until locateUnityPlayer finds it, and while it is null every message to Unity is
     * dropped without an error.
     */
    static java.lang.reflect.Method sendMessageMethod = null;

    /**
     * Target GameObject and receiver method for every message to Unity. Only initTrace sets them,
     * so they stay null until it runs.
     */
    static String  unityGameObjectName;
    static String  unityCallbackMethod;

    /**
     * Shared by every listener class to report results, so replacing it redirects all callbacks to
     * Unity.
     */
    static UnityMessageCallback messageSender = new UnityMessageSender();

    private static void setUnityPlayer(Object player) {
        unityPlayer = player;
    }

    private static void setUnityGameObjectName(String name) {
        unityGameObjectName = name;
    }

    private static String getUnityGameObjectName() {
        return unityGameObjectName;
    }

   private static void setUnityCallbackMethod(String name) {
        unityCallbackMethod = name;
    }


    /**
     * Runs two lookups in order: first the Unity player's static Activity field, then the
     * foreground-activity reflection. The second runs only if the first stored nothing, and
     * setCurrentActivity ignores a null result. locateUnityPlayer runs only while no Activity is
     * stored. So if the Activity comes from the second lookup, later calls will not search for the
     * player and send method while that Activity stays reachable.
     */
    private static void ensureActivity() {

        if (getActivity() == null) {
            locateUnityPlayer();
        }

        if (getActivity() == null) {
            setCurrentActivity(getCurrentActivity());
        }
    }

    /**
     * Reads the static field named by currentActivityFieldName on the player class. If that value
     * is not an Activity, it falls back to the first declared field whose type name exactly equals
     * activityClassName. Any failure is printed and the method stops with whatever state it had
     * already set.
     */
    private static void locateUnityPlayer() {

        // 获取Activity
        try {
            Class playerClass = Class.forName(SettingsChecker.unityPlayerClassName);

            if (playerClass != null) {

                Field declaredField = playerClass.getDeclaredField(SettingsChecker.currentActivityFieldName);
                declaredField.setAccessible(true);
                Object result = declaredField.get(null);

                if (result != null && result instanceof android.app.Activity) {
                    setCurrentActivity((Activity) result);
                } else {
                    Field[] fields = playerClass.getDeclaredFields();
                    if (fields != null) {
                        for (int i = 0; i < fields.length; ++i) {
                            Field field = fields[i];
                            final String name = field.getType().getName();

                            // The match is on the exact declared type name, so a field typed as a
                            // subclass or superclass of that Activity type is not picked.
                            if (name.equals(SettingsChecker.activityClassName)) {
                                field.setAccessible(true);
                                Object activity = field.get(null);
                                setCurrentActivity((Activity) activity);
                                break;
                            }
                        }
                    }
                }

                // Find the player instance held by the activity (or one of its superclasses)
                Object unityPlayerObj = null;
                // This walks from the runtime class up to Object, because the player field may be
                // declared on a superclass. The walk stops at the first class whose field holds a
                // player.
                if (getActivity() != null) {
                    Class subClazz = getActivity().getClass();
                    while (subClazz != null && unityPlayerObj == null) {
                        try {
                            Field[] fields = subClazz.getDeclaredFields();
                            if (fields != null) {
                                for (int i = 0; i < fields.length; ++i) {
                                    Field field = fields[i];
                                    final String name = field.getType().getName();

                                    if (SettingsChecker.unityPlayerClassName.equals(name)) {
                                        field.setAccessible(true);
                                        unityPlayerObj = field.get(getActivity());
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            // A failure in one class is printed and the walk moves on to its
                            // superclass instead of aborting.
                            ex.printStackTrace();
                        }

                        subClazz = subClazz.getSuperclass();
                    }

                    // Only methods declared on the player's runtime class are searched, not
                    // inherited ones, and the first method with the configured name is taken
                    // whatever its parameters. The player is stored only when a matching method is
                    // found, so unityPlayer and sendMessageMethod are always set together.
                    if (unityPlayerObj != null) {
                        Method[] methods = unityPlayerObj.getClass().getDeclaredMethods();
                        if (methods != null) {
                            for (int i = 0, len = methods.length; i < len; ++i) {
                                Method method = methods[i];

                                final String name = method.getName();

                                if (name.equals(SettingsChecker.sendMessageMethodName)) {
                                    method.setAccessible(true);
                                    setSendMessageMethod(method);
                                    setUnityPlayer(unityPlayerObj);
                                    break;
                                }
                            }
                        }
                    }

                }
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }



    private static Object getUnityPlayer() {
        return unityPlayer;
    }


    private static Method getSendMessageMethod() {
        return sendMessageMethod;
    }

    private static void setSendMessageMethod(Method method) {
        sendMessageMethod = method;
    }


    /**
     * Packs event, status and data into one JSON string under the SettingsChecker keys. It then
     * passes that string to the player's send method along with the stored GameObject and callback
     * names. It does nothing while the method is unknown, and any failure, including a JSON error,
     * is only printed.
     */
    private void sendMessageToUnity(String event, String status, String data) {
        Method sendMessage = getSendMessageMethod();
        if (sendMessage != null) {
            try {

                JSONObject object = new JSONObject();
                object.put(SettingsChecker.eventKey, event);
                object.put(SettingsChecker.statusKey, status);
                object.put(SettingsChecker.dataKey, data);
                String output = object.toString();

                sendMessage.invoke(getUnityPlayer(), unityGameObjectName, unityCallbackMethod, output);

                logUnityMessage(output, SettingsChecker.logTag);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }


    static void logUnityMessage(String logString, String action) {
    }


    /**
     * Tasdk -----------> Initialization
     *
     * @param unityGameObjectName   The name of the GameObject
     * @param callbackMethod        The callback message receiver method
     * @param appId                 Your appId
     * @param appChannel            channel value
     */
    public static void initTrace(String unityGameObjectName, String callbackMethod , String appId, String appChannel , int tasdkUrl) {
        // The names are stored before ensureActivity so that callbacks from initialisation have a
        // target. tasdkUrl goes to initWithZone unchanged. The success or failure log line
        // reflects only whether an Activity was available, not the SDK's own result, which arrives
        // later through UnityTasdkInitListener.
        setUnityGameObjectName(unityGameObjectName);
        setUnityCallbackMethod(callbackMethod);
        ensureActivity();

        if (getActivity() != null) {
            ALYAnalysis.initWithZone(getActivity(), appId, appChannel, tasdkUrl, new UnityTasdkInitListener());
            Log.i("UPProxy ===>", "---- unity iniAndroidSDK(" + appId + "," + appChannel + "," + tasdkUrl + ") Susscess-----");
        } else {
            Log.i("UPProxy ===>", "---- unity iniAndroidSDK(" + appId + "," + appChannel + "," + tasdkUrl + ") Fail-----");
        }


        getActivity();

    }


    public static void initReport(String appkey,String channel,String zfAppId,String gaId) {
        DurationReport.initReport(appkey, channel,zfAppId,gaId);
     }

    public static void onAppPause() {
        DurationReport.onAppPause();
     }

    public static void onAppResume() {
        DurationReport.onAppResume();
    }


    /**
     *  Facebook login
     * */
    public static void facebookLogin(String appId,  String  facebookId, String accessToken) {
        ALYLogin.facebookLogin(appId,facebookId,accessToken);
    }

    /**
     * @param science   Param1:science
     * @param content   Param2:content
     * @param expand   Param3:expand
     * */
    public static void commonLogin(String science, String content, String expand ) {
        ALYLogin.commonLogin(science,content,expand);
    }

    /**
     * @param science   Param1:science
     * @param content   Param2:content
     * @param expand   Param3:expand
     * @param extraMap   Param4:extra information
     * */
    public static void commonLogin(String science, String content, String expand , String extraMap ) {
        // extraMap is converted with convertJsonToMap, so an empty or malformed value reaches the
        // login call as null.
        ALYLogin.commonLogin(science,content,expand, convertJsonToMap(extraMap));
    }



    /**
     *  twitter login
     * */
    public static void twitterLogin(String appId,  String  twitterId,String username, String accessToken) {
            // An empty or non-numeric id leaves id at 0, and the login still goes ahead. For
            // example, "abc" prints a NumberFormatException and sends 0.
            long id = 0L;
            if (!TextUtils.isEmpty(twitterId)) {
                try {
                    id = Long.parseLong(twitterId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        ALYLogin.twitterLogin(appId,id,username,accessToken);
    }


    /**
     *  portal login
     * */
    public static void portalLogin(String email,  String  name) {
        ALYLogin.portalLogin(email,name);
    }


    /**
     *  guest login
     * */
    public static void guestLogin(String accountId) {
        ALYLogin.guestLogin(accountId);
    }


    /**
     *  AASDK login
     * */
    public static void loginWithAASDK(String eid, String channel, String description, String dataAa, String extra) {
        // extra is converted with convertJsonToMap, so empty or invalid JSON arrives as a null
        // map.
        ALYLogin.loginWithAASDK(eid, channel,description,dataAa,convertJsonToMap(extra));
    }
    /**
     *  huawei game login with authorization
     * */
    public static void huaWeiLogin(String appName  ,String platformId, String displayName, String playerId, String rolesName, String rolesId, String fServer, String extra) {
        // Unlike loginWithAASDK, extra is passed on as the raw string without conversion.
        ALYLogin.huaWeiLogin(appName,platformId,displayName,playerId,rolesName,rolesId,fServer,extra);
    }

    /**
     *  huawei game login with a non-authorization account
     * */
    public static void huaWeiLoginNonAuth(String appName  ,String displayName, String rolesName, String rolesId) {
        ALYLogin.huaWeiLoginNonAuth(appName,displayName,rolesName,rolesId);
    }


    /**
     *  ------------------- ***  Assist Tasdk-helper *****
     * Show helper dialog
     * */
    public static void showHelper(String brand, String model) {
        // Needs an Activity, a non-empty brand and model, and TaSdkHelper loadable at runtime.
        // Each failed check returns without showing anything; all but the missing-Activity case
        // log an error first.
        ensureActivity();
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(brand)) {
            logError(TAG , " productId incorrect");
            return;
        }
        if (TextUtils.isEmpty(model)) {
            logError(TAG , " channelId incorrect");
            return;
        }

        // Checking by class name lets a build without the helper stop here with a log line,
        // instead of failing at the call below when the class cannot be linked.
        if (!hasClass("com.zaltavik.sdk.ext.TaSdkHelper")) {
            logError(TAG ,"no tasdkhelper");
            return;
        }

        TaSdkHelper.showHepler(activity, brand , model);
    }

    /**
     * Any Throwable from Class.forName, including linkage errors, counts as absent. A successful
     * check also runs the class's static initialiser.
     */
    public static boolean hasClass(String cn){
        boolean result = false;
        try {
            Class.forName(cn);
            result = true;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }


    /**
     * Expects an object whose 'array' field holds objects with 'k' and 'v'. For example,
     * {"array":[{"k":"a","v":"1"},{"k":"b","v":""}]} gives {a=1}, because entries with an empty
     * key or value are skipped. It returns null for empty input, invalid JSON, a missing or empty
     * array, or a non-object element, and a repeated key overwrites the earlier value.
     */
    public static HashMap<String, Object> jsonToMap(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONArray array = jsonObject.optJSONArray("array");
                if (array == null || array.length() <= 0) {
                    return null;
                }

                HashMap<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String key = obj.optString("k");
                    String value = obj.optString("v");

                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                        map.put(key,value);
                    }
                }
                return map;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Uses the same input shape, skipping rules and null cases as jsonToMap, but returns a
     * String-valued map. Every method here that passes an extra map to the SDK uses it.
     */
    public static HashMap<String, String> convertJsonToMap(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONArray array = jsonObject.optJSONArray("array");
                if (array == null || array.length() <= 0) {
                    return null;
                }

                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String key = obj.optString("k");
                    String value = obj.optString("v");

                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                        map.put(key,value);
                    }
                }
                return map;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Event names sent to Unity under SettingsChecker.eventKey. Each request type has a success
     * name and a fail name, and its listener class picks one of them.
     */
    public static final String afConversionSuccessCallback = "AF_OnConversionDataSuccess";
    public static final String afConversionFailCallback = "AF_OnConversionDataFail";

    public static final String payUserLayerSuccessCallback = "OnPayUserLayerSuccess";
    public static final String payUserLayerFailCallback = "OnPayUserLayerFail";

    public static final String abTestSuccessCallback = "OnABTestDataSuccess";
    public static final String abTestFailCallback = "OnABTestDataFail";

    public static final String tasdkInitSuccessCallback = "OnTasdkInitSuccess";
    public static final String tasdkInitFailCallback = "OnTasdkInitFail";

    public static final String userDlFailCallback = "OnUserDLDataFail";
    public static final String userDlSuccessCallback = "OnUserDLDataSuccess";

    public static final String userAdLayerSuccessCallback = "OnUserAdLayerSuccess";
    public static final String userAdLayerFailCallback = "OnUserAdLayerFail";

    /**
     * Request conversion data; the result is sent back through UnityConversionListener.
     *
     * @param config  passed on to the sdk as is
     ***/
    public static void getConversionData(String config) {
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(config)) {
            try {
                HashMap<String, Object> map = UPTraceProxy.jsonToMap(config);
            } catch (Exception e) {
            }
        }

        // The original config string is passed on as given, and the result arrives later through
        // UnityConversionListener.
        ALYAnalysis.getConversionData( config , new UnityConversionListener());
    }

    public static void countKey(String key) {
        ALYAnalysis.count(key);
    }

    /**
     * log event without parameters
     * @param key the event log parameter
     * */
    public static void logKey(String key) {
        ALYAnalysis.log(key);
    }


    /**
     * log event  of key - value ,  params  must be format as JsonObject . This  method will convert it to HashMap<>
     * @param key the event log parameter
     * @param jsonContent event value , which  must be format as JsonObject .
     */
    public static void logMap(String key , String jsonContent) {
        // Nothing is logged when jsonContent is empty, invalid or has no non-empty 'array'. If
        // every entry is skipped, the returned map is empty but not null, and it is still logged.
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                HashMap<String, String> map = UPTraceProxy.convertJsonToMap(jsonContent);
                if (map != null) {
                    ALYAnalysis.log(key, map);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * log event  of key - value
     * @param key the event log parameter
     * @param value the value
     */
    public static void logString(String key , String value) {
        ALYAnalysis.log(key, value);
    }

    /**
     *  Check the Ad userLayer  方法用于获取用户Ad付费用户分层数据
     * */
    public static void getUserAdLayer() {
        // Like the other data requests, this returns silently when no Activity can be found. The
        // result reaches Unity only once the send method has been located.
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getUserAdLayerData( new UnityUserAdLayerListener());
    }

    /**
     *  Check the userLayer  方法用于获取用户付费用户分层数据
     * */
    public static void getPayUserLayer() {
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getPayUserLayerData( new UnityPayUserLayerListener());
    }


    /**
     *  ab test
     * */
    public static void getABTestData() {
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getUserABTestData( new UnityAbTestListener());
    }

    /**
     *  ab test
     *  @param params Your config for ab test
     * */
    public static void getABTestData(String params) {
        // Unlike the no-argument overload this reports through UnityAbTestCallback, but both send
        // under the same A/B test event names.
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getUserABTestData(params ,  new UnityAbTestCallback());
    }


    /**
     *  dl info get
     * */
    public static void getDLData(String config) {
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(config)) {
            try {
                HashMap<String, Object> map = UPTraceProxy.jsonToMap(config);
            } catch (Exception e) {
            }
        }

        // The config string is forwarded unchanged, and the reply is delivered through
        // UnityDlLayerListener.
        ALYAnalysis.getDLData(config , new UnityDlLayerListener());
    }


    /**
     *  AF setting
     * */
    public static void setFirebaseId(String id) {
        ALYAnalysis.setFirebaseId(id);
    }

    public static void setAFId(String id) {
        ALYAnalysis.setAFId(id);
    }


    /**
     *  get Customer ID
     * */
    public static String getCustomerId() {
        return ALYAnalysis.getCustomerId();
    }

    /**
     *  get user id
     * */
    public static String getUserId() {
        // Returns an empty string, not null, when no Activity can be found. The Activity itself is
        // never passed to the SDK here.
        if (getActivity() == null) {
            ensureActivity();
        }

        if (getActivity() == null) {
            Log.i(TAG, "Fail to Call getUserId(), because of the activity object is not got.");
            return "";
        }
        return ALYAnalysis.getUserId();
    }


    /**
     *  get OpenId
     * */
    public static String getOpenId() {
        // Unlike getUserId, this passes the Activity's application context to the SDK.
        Activity activity = getActivity();

        if (activity == null) {
            ensureActivity();
            activity = getActivity();

            if (activity == null) {
                Log.i(TAG, "Fail to Call getOpenId(), because of the activity object is not got.");
                return "";
            }
        }

        return ALYAnalysis.getOpenId(activity.getApplicationContext());
    }

    /**
     * set customerId
     * */
    public static void setCustomerId(String id) {
        ALYAnalysis.setCustomerId(id);
    }

    public static void enalbeDebugMode(boolean enable) {
        ALYAnalysis.enalbeDebugMode(enable);
    }

    public static void disableAccessPrivacyInformation() {
        ALYAnalysis.disableAccessPrivacyInformation();
    }

    /**
     * start a log report
     * @param key  event key
     * @param value event value
     **/
    public static void logReport(String key, String value, String log) {
        ZFLogReport.logReport(key, value, log);
    }

    /**
     *  log report item
     * */
    public static void logReportWithExtraJson(String key, String value, String log, String extraJson) {
        // extraJson goes through convertJsonToMap, so empty or invalid input passes a null extra
        // map.
        ZFLogReport.logReportWithExtraMap(key, value, log, convertJsonToMap(extraJson));
    }
    /**
     *  log report item
     * */
    public static void logReportWithServer(String key, String value, String log, String server) {
        ZFLogReport.logReportWithServer(key, value, log, server);
    }
    /**
     *  log report item
     * */
    public static void logReportWithServerAndExtraJson(String key, String value, String log, String server, String extraJson) {
        ZFLogReport.logReportWithServerAndExtraMap(key, value, log, server, convertJsonToMap(extraJson));
    }


    /****************************** IAP
    ******************************/


    public static void startObservingTransactions() {
        // No Activity lookup is made here, so if none has been stored yet the SDK receives null.
        ALYAnalysis.startObservingTransactions(getActivity());
    }

    public static void stopObservingTransactions() {
        ALYAnalysis.stopObservingTransactions(getActivity());
    }

}
