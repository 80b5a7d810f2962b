/*
 * Runs a process-wide analytics controller: start sets up a background handler thread, opens the
 * event database and registers itself as that database's insert observer, then initSdk resets send
 * state, restores cached values and starts the referrer-driven user id lookup alongside a config
 * fetch. Events added before initialization wait in a bounded in-memory buffer and are replayed
 * into the database queue once a user id is known. The id flows through setUserId, which caches
 * it, notifies waiting listeners, resumes the session control and completes the stored init
 * callback. Server config is parsed into a map that isConfigEnabled consults later.
 */
package app.analysis.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.zaltavik.analysis.utils.MapUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import app.sdk.appset.AppSetIdHelper;
import app.db.order.OrderFactory;
import app.db.order.OrderItem;
import app.db.order.OrderType;
import app.db.order.QueryCallback;
import app.db.worker.DbExecutor;
import app.db.worker.DbExecutorImpl;
import app.db.helper.DbObserver;
import db.session.gcd.DbGcdManager;
import app.strings.SettingsChecker;
import app.tracking.net.NetworkMonitor;
import analysis.net.DataFacade;
import app.sdk.internal.event.EventRecord;
import app.sdk.internal.event.LogRecordBuilder;
import app.analytics.core.session.DbSessionProvider;
import app.analytics.core.session.GcdControl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the database insert observer and the session provider handed to the session
 * control, so inserts trigger queries and the control can call back through hasUserId and query.
 */
public class AnalysisController implements DbObserver, DbSessionProvider {
    Context mContext;
    private Handler mHandler;
    /**
     * Holds the ids, token, referrer and config map that the controller and its inner callbacks
     * share.
     */
    private UserIdInfo userIdInfo = new UserIdInfo();
    private InitCallback initCallback;

    DataFacade dataFacade;
    private AFConversionDataResultListener conversionListener;

    /**
     * Listeners waiting for a user id. Copy-on-write lets the notify loops iterate while
     * registration adds or removes entries, and the list is cleared after one success or failure
     * notification.
     */
    private List<GetUerIdListener> userIdListeners = new CopyOnWriteArrayList<GetUerIdListener>();
    /**
     * Only setUserId sets this true, and only when start stored an init callback. addEventRecord
     * buffers while it is false.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Once the buffer holds more than this many records, addEventRecord drops the oldest ones
     * before appending.
     */
    private static final int MAX_PENDING = 512;

    /**
     * Time of the last accepted insert notification, used to drop notifications that arrive less
     * than 12 ms later.
     */
    private long lastInsertTime;
    private boolean startupReported;
    /**
     * In-memory privacy opt-out. A value of 1 stored in preferences counts as opted out too.
     */
    private boolean privacyDisabled;
    /**
     * Vector methods synchronize on the vector itself, which the replay in afterGetUserIdSuccess
     * relies on when it copies and clears under the same lock.
     */
    private Vector<EventRecord> pendingEvents = new Vector<EventRecord>(10);

    // ==== storage layer ====
    private DbExecutor dbExecutor = new DbExecutorImpl();

    // ===== Singleton =====
    private static class SingletonHolder {
        /**
         * Built the first time getInstance touches the holder class, and class loading makes that
         * creation happen once across threads.
         */
        private static final AnalysisController INSTANCE = new AnalysisController();
    }

    private AnalysisController() {
        // 单例
    }

    public static final AnalysisController getInstance() {
        return SingletonHolder.INSTANCE;
    }


    // ==== session provider ====

    private GcdControl gcdControl = new DbGcdManager();


    // ==== private ====

    private void init(Context context) {
        try {
            // Keeps the application context rather than the one passed in, so a passed Activity is
            // not retained by the singleton.
            mContext = context.getApplicationContext();
            // 线程
            HandlerThread thread = new HandlerThread("analysis_controller");
            // The thread has to be started before getLooper can return its looper; the handler
            // then posts work onto this background thread.
            thread.start();
            mHandler = new Handler(thread.getLooper());

            // Registered before any query is scheduled, so the control can call back into
            // hasUserId and query.
            gcdControl.setSessionProvider(this);

            // Preferences are initialized only once, and the lookup in
            // UserIdLookupCallback.onResult repeats this check for the case where this step threw.
            if (!PrefsHelper.isInitialized()) {
                PrefsHelper.init(mContext);
            }

        } catch (Throwable ignored) {
        }
    }

    private void resetSendState() {
        // Sets sendState to '1' and failtime to 0 on every event row where either differs, so rows
        // left by an earlier run start from the same state.
        String sql = "UPDATE " + SettingsChecker.EVENT_TABLE + " set " + "sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0";
        enqueueItem(OrderFactory.newCommand(sql, OrderType.ALYDBOrderTypeResetSendState));
    }

    private void startBackgroundTask() {
        new Thread(new BackgroundTask(this)).start();
    }

    /**
     * Accepts non-empty keys of at most 128 characters made only of printable ASCII (codes 32 to
     * 126). For example "ab c" passes, while a key containing a tab (9) or 'é' (233) fails.
     */
    private boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        int length = key.length();
        if (length > 128) {
            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.debug("the key's length: " + length);
            }
            return false;
        }

        for (char ch : key.toCharArray()) {
            if (ch < 32 || ch >= 127) {
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.debug("the key invalid char: " + ch);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Each top-level value must itself stringify to a JSON object: {"a":{"enabled":"1"},"b":5}
     * yields only "a". A malformed outer string returns the empty map, so bad input never throws
     * to the caller.
     */
    private Map<String, JSONObject> parseConfigMap(String configMap) {
        Map<String, JSONObject> configList = new ConcurrentHashMap<String, JSONObject>();
        if (TextUtils.isEmpty(configMap)) {
            return configList;
        }
        try {
            JSONObject configJSONObject = new JSONObject(configMap);
            Iterator<String> it = configJSONObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = configJSONObject.get(key);
                String valueStr = value.toString();
                try {
                    JSONObject valueJSONObject = new JSONObject(valueStr);
                    configList.put(key, valueJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configList;
    }

    // ==== public ====

    public void disableAccessPrivacyInformation() {
        privacyDisabled = true;
        // The shared userIdInfo gets the flag as well, so code reading it sees the change without
        // waiting for the next initSdk.
        if (AnalysisController.getInstance().getUserIdInfo() != null) {
            AnalysisController.getInstance().getUserIdInfo().privacyDisabled = true;
        }
        // Persisted so the opt-out holds after a restart; initSdk and getAccessPrivacyInformation
        // both read it back.
        PrefsHelper.putInt(SettingsChecker.PRIVACY_DISABLED_KEY, 1);
    }

    public boolean getAccessPrivacyInformation() {
        // True when the opt-out was set in memory or stored earlier; despite the name, true means
        // access is disabled.
        return privacyDisabled || PrefsHelper.getInt(SettingsChecker.PRIVACY_DISABLED_KEY) == 1;
    }

    public Context getContext() {
        return mContext;
    }

    public String getCustomerId() {
        return userIdInfo.customerId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void registGetUserIdListener(GetUerIdListener listener) {
        if (listener == null) {
            return;
        }

        // Answers at once from the in-memory token, then from the id cached in preferences, so the
        // listener is queued only when neither exists.
        if (!TextUtils.isEmpty(userIdInfo.token)) {
            listener.onSuccess(userIdInfo.token);
            return;
        }

        String userId = PrefsHelper.getString(SettingsChecker.USER_ID_KEY);
        if (!TextUtils.isEmpty(userId)) {
            listener.onSuccess(userId);
            return;
        }

        synchronized (userIdListeners) {
            // A listener registered twice is kept once.
            if (!userIdListeners.contains(listener)) {
                userIdListeners.add(listener);
            }
        }

        if (dataFacade != null) {
            // The facade also receives the listener when it already exists.
            dataFacade.setUserIdListener(listener);
        }

    }

    public void setCustomerId(String customerId) {
        if (TextUtils.isEmpty(customerId)) {
            AnalysisLogger.warn("customerId is empty");
            return;
        }
        userIdInfo.customerId = customerId;
    }

    public void setFirebaseId(String firebaseId) {
        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.fetchAppData(firebaseId);
    }

    public void unregistGetUserIdListener(GetUerIdListener listener) {
        if (listener == null) {
            return;
        }

        if (userIdListeners.size() > 0) {
            synchronized (userIdListeners) {
                if (userIdListeners.contains(listener)) {
                    userIdListeners.remove(listener);
                }
            }
        }

        // Clears the facade's listener even when a different listener was the one removed.
        if (dataFacade != null) {
            dataFacade.clearUserIdListener();
        }
    }

    public void notifyUserIdSuccess(String userId) {
        if (userIdListeners.size() <= 0) return;

        // An empty id leaves listeners waiting; a real id reaches each of them once, and the list
        // is then emptied.
        if (!TextUtils.isEmpty(userId)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onSuccess(userId);
            }
            userIdListeners.clear();
        }
    }


    public void handleConfigResponse(String result) {
        // An empty body or the literal "null" leaves the current config untouched, and a parse
        // failure is only logged, so the old config survives as well.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }

        try {
            JSONObject configJSONObject = new JSONObject(result);
            String configVersion = configJSONObject.optString(SettingsChecker.CONFIG_VERSION_KEY);
            String configMapStr = configJSONObject.optString(SettingsChecker.CONFIG_KEYS_KEY);
            AnalysisLogger.debug("ver:" + configVersion);
            AnalysisLogger.debug("keys:" + configMapStr);
            if (null == userIdInfo.configMap) {
                userIdInfo.configMap = new ConcurrentHashMap<String, Object>();
            }
            Map<String, JSONObject> configMap = parseConfigMap(configMapStr);

            // The clear and both puts happen under the map's lock. isConfigEnabled reads without
            // the lock, so during a swap it may briefly find no entry and fall back to enabled.
            synchronized (userIdInfo.configMap) {
                userIdInfo.configMap.clear();
                userIdInfo.configMap.put(SettingsChecker.CONFIG_VERSION_FIELD, configVersion);
                userIdInfo.configMap.put(SettingsChecker.CONFIG_MAP_FIELD, configMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setAfId(String afId) {
        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.fetchAfInfo(afId);
    }

    public void updateLastCheckTime() {
        if (userIdInfo != null) {
            PrefsHelper.putLong(SettingsChecker.LAST_CHECK_TIME_KEY, System.currentTimeMillis());
            userIdInfo.lastCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns false before initialization. On the first check (lastCheckTime 0) it stamps now and
     * returns true. After that it returns true only once more than 21,595,000 ms have passed since
     * the stamp: a stamp at 0 with now at 21,600,000 gives true.
     */
    public boolean shouldRefreshUserId() {
        if (userIdInfo == null || !initialized.get()) {
            return false;
        } else {
            if (userIdInfo.lastCheckTime == 0) {
                updateLastCheckTime();
                return true;
            }
            return System.currentTimeMillis() - userIdInfo.lastCheckTime > 21595000L;
        }
    }

    public UserIdInfo getUserIdInfo() {
        return userIdInfo;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public void notifyUserIdFail(String errMsg) {
        if (userIdListeners.size() <= 0) return;

        if (!TextUtils.isEmpty(errMsg)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onFail(errMsg);
            }
            userIdListeners.clear();
        }
    }

    /**
     * Invalid keys are disabled. A key with a JSON-object entry is enabled only when its enabled
     * field is exactly "1", and optString turns a missing field into "", which is disabled. Keys
     * with no entry, or used before any config arrives, default to enabled.
     */
    public boolean isConfigEnabled(String configKey) {
        if (!isValidKey(configKey)) {
            return false;
        }

        if (null != userIdInfo && null != userIdInfo.configMap) {
            Object configMapObj = userIdInfo.configMap.get(SettingsChecker.CONFIG_MAP_FIELD);
            if (configMapObj != null && configMapObj instanceof Map) {
                Map configMapValue = (Map) configMapObj;
                if (configMapValue.containsKey(configKey)) {
                    Object configObj = configMapValue.get(configKey);
                    if (configObj instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) configObj;
                        String enabled = jsonObject.optString(SettingsChecker.CONFIG_ENABLED_FIELD);
                        if (enabled != null) {
                            return enabled.equals("1");
                        }
                    }
                }
            }
        }
        return true;
    }

    public void addEventRecord(EventRecord eventRecord) {
        // Records go straight to the database queue only after initialization. Before that they
        // are buffered, and null records are dropped.
        if ((null != eventRecord) && (null != dbExecutor) && (initialized.get())) {
            OrderItem orderItem = LogRecordBuilder.toOrderItem(eventRecord);
            dbExecutor.enqueue(orderItem);
        } else if (eventRecord != null) {
            if (pendingEvents.size() > MAX_PENDING) {
                int i = 0;
                // With 513 buffered records, i runs from 1 to 7, so seven of the oldest records
                // are removed, and the new one brings the buffer to 507.
                while (++i < 8) {
                    pendingEvents.remove(0);
                }
            }
            pendingEvents.add(eventRecord);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // Reports the network as available until a context exists.
        if (mContext != null) {
            return DeviceUtils.isNetworkAvailable(mContext);
        }
        return true;
    }

    public void getPayUserLayerData(PayUserLayerDataListener listener) {
        if (listener == null) {
            return;
        }

        // The facade is created lazily here, as in the other request methods, so these calls work
        // even before initSdk creates it. A null listener ignores the call.
        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.getPayUserLayerData(listener);
    }


    public void getAbTestData(String gaid, UserAbTestDataListener listener) {
        if (listener == null) {
            return;
        }

        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.getAbTestData(gaid, listener);
    }

    private void initSdk(InitCallback initCallback) {
        // Missing settings are only logged, and initialization continues.
        if (!SettingsChecker.isValid()) {
            AnalysisLogger.debug("freshValues failed, exist empty values.");
        }

        // Pending tasks run on their own thread, separate from the handler thread.
        startBackgroundTask();
        resetSendState();

        if (!NetworkMonitor.getInstance().isRegistered()) {
            NetworkMonitor.getInstance().register(mContext);
        }

        // Recomputes the opt-out from memory and preferences, because
        // disableAccessPrivacyInformation may have run before start.
        userIdInfo.privacyDisabled = privacyDisabled || PrefsHelper.getInt(SettingsChecker.PRIVACY_DISABLED_KEY) == 1;
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.debug("===> xxx customerid: " + userIdInfo.customerId);
            AnalysisLogger.debug("===> xxx disableAccessPrivacyInfo: " + privacyDisabled);
        }

        userIdInfo.deviceId = DeviceUtils.getDeviceId(mContext);
        // Restoring the stored stamp lets shouldRefreshUserId measure time across process
        // restarts.
        userIdInfo.lastCheckTime = PrefsHelper.getLong(SettingsChecker.LAST_CHECK_TIME_KEY);

        String flag = PrefsHelper.getString(SettingsChecker.CUSTOMER_FLAG_KEY);
        if (!TextUtils.isEmpty(flag)) {
            PrefsHelper.setFlag(SettingsChecker.CUSTOMER_FLAG_KEY, "_CI");
        }

        // Queries scheduled now call back into hasUserId, which stays false until setUserId stores
        // a token.
        gcdControl.scheduleQuery();

        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        // Without a network, setUserId fails waiting listeners and the stored callback, then the
        // passed callback is told too. Neither the id lookup nor the config fetch runs.
        if (!isNetworkAvailable()) {
            AnalysisController.getInstance().setUserId("", "no network");
            if (initCallback != null) {
                initCallback.doSomethingAfterInit(false, "no network");
            }
            return;
        }

        // The referrer result drives the user id lookup through UserIdLookupCallback, and the
        // config request runs alongside it.
        DeviceUtils.safeFetchId(mContext, new UserIdLookupCallback(initCallback));
        dataFacade.fetchConfig(new ControllerCallback(this));
    }


    private void enqueueItem(OrderItem orderItem) {
        if (orderItem != null && dbExecutor != null) {
            dbExecutor.enqueue(orderItem);
        }
    }

    public void getUserAdLayerData(UserAdLayerDataListener listener) {
        if (listener == null) {
            return;
        }

        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.getUserAdLayerData(listener);
    }


    public void getUserDlLayerData(String referrer, UserDlLayerDataListener listener) {
        if (listener == null) {
            return;
        }

        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.getUserDlLayerData(referrer, listener);
    }


    public void setUserId(String userIdIn, String errMsg) {
        // A non-empty id becomes both token and useId and is cached for the next start, where
        // onResult finds it without a request.
        if (!TextUtils.isEmpty(userIdIn)) {
            userIdInfo.token = userIdIn;
            userIdInfo.useId = userIdIn;
            PrefsHelper.putString(SettingsChecker.USER_ID_KEY, userIdIn);
            notifyUserIdSuccess(userIdIn);

            // Runs after the token is set, so hasUserId already returns true for the resumed work.
            gcdControl.resumePending();

            if (initCallback != null) {
                initialized.set(true);
                initCallback.doSomethingAfterInit(true, userIdIn);
            }
        } else {
            // An empty errMsg is replaced by "setUserId error", so listeners always receive a
            // non-empty message and notifyUserIdFail does not skip them.
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "setUserId error";
            }

            AnalysisLogger.warn("===> setUserId error: " + errMsg);
            notifyUserIdFail(errMsg);
            if (initCallback != null) {
                initialized.set(false);
                initCallback.doSomethingAfterInit(false, errMsg);
            }
        }
    }

    public void start(Context context, String pidIn, String customerIdIn, boolean isSandboxIn, InitCallback initCallback) {
        // Returns at once after a successful initialization; until then each call repeats the
        // whole setup.
        if (initialized.get()) {
            return;
        }

        try {
            AppSetIdHelper.fetchAppSetId(context);

            init(context);
            this.initCallback = initCallback;
            ALYSDKConstant.SANDBOX = isSandboxIn;

            // The customer id is stored as userId, while the product id fills every
            // product-related field.
            userIdInfo.userId = customerIdIn;
            userIdInfo.pid = pidIn;
            userIdInfo.appId = pidIn;
            userIdInfo.productId = pidIn;
            userIdInfo.apiKey = pidIn;
            userIdInfo.pdtId = pidIn;
            userIdInfo.versionCode = DeviceUtils.getVersionCode(mContext);

            // The file name includes the app key, so each app key gets its own database. The
            // observer is registered after open, so inserts into the event table reach
            // onDatabaseInserted.
            dbExecutor.open(mContext, SettingsChecker.DB_NAME_PREFIX + DeviceUtils.getAppKey(mContext) + ".db", 4);
            dbExecutor.registerObserver(SettingsChecker.EVENT_TABLE, this);

            // init sdk
            initSdk(new DelegatingCallback(this, initCallback));
        } catch (Throwable ignored) {
            // Any failure during setup leaves the controller uninitialized, so events keep
            // buffering.
            initialized.set(false);
        }
    }

    @Override
    public boolean hasUserId() {
        UserIdInfo info = getUserIdInfo();
        return !TextUtils.isEmpty(info.token);
    }

    @Override
    public void onDatabaseInserted(String tableName) {
        AnalysisLogger.debug("onDBInserted call for tableName:" + tableName);
        if (lastInsertTime > 0) {
            long timeInterVal = System.currentTimeMillis() - lastInsertTime;
            if (timeInterVal < 12) {
                AnalysisLogger.debug("onDatabaseDidInsertData, 两次通知的时间太短，dxtime:" + timeInterVal);
                return;
            }
        }
        lastInsertTime = System.currentTimeMillis();
        AnalysisLogger.debug("onDatabaseDidInsertData, will call notifyDatabaseDidInsertEvent");

        if (gcdControl != null) {
            gcdControl.scheduleQuery();
        }
    }

    public void handleConversionData(Map<String, Object> data, AFConversionDataResultListener listener) {
        // A null or empty map is rejected with a warning; otherwise the map is sent as a JSON
        // string.
        if (data == null || data.isEmpty()) {
            AnalysisLogger.warn("conversionData should not be null or empty");
            return;
        }

        String conversionData = MapUtils.toJsonString(data);
        requestConversionData(conversionData, listener);
    }

    @Override
    public void query(QueryCallback queryCallback, Object object) {
        if (dbExecutor != null) {
            OrderItem orderItem = OrderFactory.newVoidCall(queryCallback, object);
            dbExecutor.enqueue(orderItem);
        }
    }

    public void handleDlLayerData(Map<String, Object> data, UserDlLayerDataListener listener) {
        if (data == null || data.isEmpty()) {
            AnalysisLogger.warn("conversionData should not be null or empty");
            return;
        }

        // The serialized map is passed as the referrer argument of the deep-link request.
        String conversionData = MapUtils.toJsonString(data);
        getUserDlLayerData(conversionData, listener);
    }

    public void requestConversionData(String data, AFConversionDataResultListener listener) {
        if (listener == null) {
            return;
        }

        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }

        dataFacade.getConversionData(data, listener);
    }

    /**
     * Receives the referrer and resolves the user id from memory, then preferences, then a network
     * request whose result comes back through UserIdCallback. An id found in memory or preferences
     * leads straight to afterGetUserIdSuccess.
     */
    class UserIdLookupCallback implements DeviceUtils.ResultCallback {
        private InitCallback delegate;

        public UserIdLookupCallback(InitCallback delegate) {
            this.delegate = delegate;
        }


        final void afterGetUserIdSuccess() {
            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.debug("===> afterGetUserIdSuccess");
            }

            if (!TextUtils.isEmpty(userIdInfo.firebaseId)) {
                setFirebaseId(userIdInfo.firebaseId);
            }

            if (!TextUtils.isEmpty(userIdInfo.afId)) {
                setAfId(userIdInfo.afId);
            }

            // Only the main process hands the referrer and token to the init callback and checks
            // whether config is due for a refresh.
            if (DeviceUtils.isMainProcess(mContext)) {
                if (delegate != null) {
                    String referrer = PrefsHelper.getString(SettingsChecker.REFERRER_KEY);
                    String token = userIdInfo.token;
                    if (ALYSDKConstant.DEBUG) {
                        AnalysisLogger.debug("===> SQL_KEY_RECEIVE_REFFER: " + referrer);
                        AnalysisLogger.debug("===> userId: " + token);
                    }

                    delegate.doBackgroundOnInting(referrer, token);
                }

                // On the first run after install, lastCheckTime is 0, so this refreshes and stamps
                // the time.
                if (shouldRefreshUserId()) {
                    AnalyticsApi.refreshConfig();
                }
            }

            if (pendingEvents.size() > 0) {
                try {
                    Vector<EventRecord> tmpEvents;
                    // Copying and clearing under the vector's lock keeps a concurrent
                    // addEventRecord from losing a record between the two steps.
                    synchronized (pendingEvents) {
                        tmpEvents = new Vector<EventRecord>(pendingEvents);
                        pendingEvents.clear();
                    }

                    int size = tmpEvents.size();
                    while (size > 0) {
                        EventRecord record = tmpEvents.remove(0);
                        // If the controller is still uninitialized, for example with no init
                        // callback, each record goes back into the buffer.
                        addEventRecord(record);
                        size--;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // ==== implements ResultCallback ====

        @Override
        public void onResult(String referrer) {
            // The referrer is recorded before any branch, so every path after it sees the value.
            userIdInfo.referrer = referrer;

            if (!TextUtils.isEmpty(AnalysisController.getInstance().getUserIdInfo().token)) {
                afterGetUserIdSuccess();
                return;
            }

            if (!PrefsHelper.isInitialized()) {
                PrefsHelper.init(AnalysisController.getInstance().getContext());
            }

            String cache = PrefsHelper.getString(SettingsChecker.USER_ID_KEY);
            if (!TextUtils.isEmpty(cache)) {
                // A cached id is treated like a fresh one, notifying listeners and completing init
                // before the post-id steps run.
                AnalysisController.getInstance().setUserId(cache, "");
                afterGetUserIdSuccess();
                return;
            }

            dataFacade.getUserIdData(new UserIdRequestListener(new UserIdCallback(this)));
        }
    }


    /** Sending is on unless the SDK's reporting switch is off. */
    public boolean isEnabled() {
        return ALYSDKConstant.REPORTING_ENABLED;
    }

    /** The startup event is recorded once per process. */
    public boolean shouldReportStartup() {
        return !startupReported;
    }

    public void markStartupReported() {
        startupReported = true;
    }

    /** Asks the server for the event switches again. */
    public void requestConfig() {
        if (dataFacade == null) {
            dataFacade = new DataFacade();
        }
        // Each call uses a new callback, and a successful response replaces the whole config map.
        dataFacade.fetchConfig(new ControllerCallback(this));
    }

    /** The user-id request's link back to the init that started it. */
    class UserIdCallback {
        final AnalysisController controller = AnalysisController.this;
        private final UserIdLookupCallback callback;

        UserIdCallback(UserIdLookupCallback callback) {
            this.callback = callback;
        }

        void finishSuccess() {
            // The network path ends in the same post-id steps as the memory and cache paths.
            callback.afterGetUserIdSuccess();
        }
    }
}
