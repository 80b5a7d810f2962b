/*
 * Holds the string constants the SDK shares, plus a ten-slot table that refreshValues fills from
 * AccountStrings' getters in order, getString1 into slot 0 through getString10 into slot 9. Every
 * constant is a literal or an alias of one, hence a compile-time constant that Java inlines into
 * each class reading it, so changing a value here means recompiling its users. isValid judges the
 * table, and refreshValues returns that verdict, so one call tells a caller whether all ten values
 * are usable.
 */
package app.strings;

/**
 * Names the SDK uses: preference keys, request parameters, header names, SQL of the event table,
 * and class and member names found by reflection. Ten further values are kept encoded in
 * AccountStrings and decoded by refreshValues().
 */
public class SettingsChecker {
    /**
     * Several header names and values appear under more than one constant: "Accept" also as
     * HEADER_KEY_1 and REQUEST_HEADER, and "application/json" also as CONTENT_TYPE_JSON,
     * HEADER_VALUE_1 and REQUEST_HEADER_VALUE. Each is its own literal, so changing one leaves the
     * others as they were.
     */
    public static final String ACCEPT_HEADER = "Accept";
    public static final String ACCEPT_VALUE = "application/json";
    public static final String ACCESS_KEY = "access_key";
    public static final String ACTION_USER_ID_UPDATED = "com.zaltavik.analysis.USER_ID_UPDATED";
    public static final String AF_ID_CACHE_KEY = "af_id_cache_key";
    public static final String ANDROID_ID = "android_id";
    public static final String APP_ID = "app_id";
    public static final String AUTH_FLAG = "auth_flag";
    public static final String CAMPAIGN_KEY = "campaign_key";
    public static final String CAMPAIGN_STORE_KEY = "campaign_store_key";
    public static final String CHANNEL = "channel";
    public static final String CONFIG_BODY_KEY = "body";
    public static final String CONFIG_ENABLED_FIELD = "enabled";
    /**
     * CONFIG_KEYS_KEY and CONFIG_MAP_FIELD are both "keys", and CONFIG_VERSION_KEY and
     * CONFIG_VERSION_FIELD are both "ver", so either constant of a pair names the same JSON field.
     */
    public static final String CONFIG_FILE_PATH = "aly_config.json";
    public static final String CONFIG_KEYS_KEY = "keys";
    public static final String CONFIG_MAP_FIELD = "keys";
    public static final String CONFIG_VERSION_FIELD = "ver";
    public static final String CONFIG_VERSION_KEY = "ver";
    /**
     * CONTENT_TYPE_POST adds ";charset=UTF-8", telling the server how to decode the
     * percent-encoded body; CONTENT_TYPE_FORM leaves the charset to the server's default.
     */
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_POST = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String COUNTRY = "country";
    public static final String CP_ID = "cp_id";
    /**
     * The index orders sendState before failtime to match SqlStrings' condition, WHERE
     * sendState='1' AND (...failtime...), because a composite index serves an equality test on its
     * first column followed by a comparison on its second. IF NOT EXISTS lets the statement run on
     * every open without error.
     */
    public static final String CREATE_INDEX_SQL = "CREATE INDEX IF NOT EXISTS events_send_index ON events (sendState, failtime)";
    /**
     * New rows get sendState 1, level 3 and failtime and extra_int 0 unless an insert names them,
     * and AUTOINCREMENT keeps SQLite from reusing the ID of a deleted row. The table name "events"
     * is written into this SQL and the index SQL, apart from EVENT_TABLE and TABLE_NAME, so
     * renaming the table means changing all four.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS events (ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, sendState INTEGER DEFAULT 1, value TEXT, session TEXT, level INTEGER DEFAULT 3, date INTEGER, failtime INTEGER DEFAULT 0, extra_int INTEGER DEFAULT 0)";
    public static final String CUSTOMER_FLAG_KEY = "customer_flag_key";
    public static final String DB_NAME_PREFIX = "aly_events_";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_IDENTITY = "device_identity";
    public static final String DEVICE_ID_KEY = "device_id_key";
    public static final String DEVICE_INFO = "device_info";
    public static final String ENABLED_FLAG = "enabled";
    public static final String ERROR_PREFIX_A = "error_prefix_a";
    public static final String ERROR_PREFIX_B = "error_prefix_b";
    public static final String EVENT_LOGIN_TRACE = "aly_login_trace";
    public static final String EVENT_TABLE = "events";
    public static final String EVENT_USER_ID = "aly_user_id";
    public static final String EVENT_VALUE_ERROR = "error";
    public static final String EVENT_VALUE_SUCCESS = "success";
    public static final String EXTRA = "extra";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
    public static final String EXTRA_3 = "extra_3";
    public static final String EXTRA_4 = "extra_4";
    /**
     * EXTRA_HEADER, EXTRA_HEADER_KEY and USER_AGENT_HEADER are all "User-Agent";
     * SdkConstant.HEADER_EXTRA_NAME points at EXTRA_HEADER, so requests built with it set the
     * User-Agent header.
     */
    public static final String EXTRA_HEADER = "User-Agent";
    public static final String EXTRA_HEADER_KEY = "User-Agent";
    public static final String EXTRA_KEY = "extra_key";
    public static final String EXTRA_STORE_KEY = "extra_store_key";
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * Under HTTP, "Connection: close" asks the server to close the connection after its reply, so
     * every request sent with it opens a new connection.
     */
    public static final String FIXED_HEADER = "Connection";
    public static final String FIXED_HEADER_VALUE = "close";
    public static final String GAME_PLAYER_ID = "game_player_id";
    public static final String GAME_PLAYER_ID_PREF = "game_player_id_pref";
    public static final String HEADER_KEY_1 = "Accept";
    public static final String HEADER_KEY_2 = "Accept-Charset";
    public static final String HEADER_KEY_3 = "Connection";
    public static final String HEADER_VALUE_1 = "application/json";
    public static final String HEADER_VALUE_2 = "UTF-8";
    public static final String HEADER_VALUE_3 = "close";
    public static final String INSERT_PREFIX = "INSERT INTO ";
    public static final String KEY_ACCOUNT_ID = "key_account_id";
    public static final String KEY_ANDROID_ID = "key_android_id";
    public static final String KEY_APP_ID = "key_app_id";
    public static final String KEY_APP_VERSION_CODE = "key_app_version_code";
    public static final String KEY_BATTERY = "key_battery";
    public static final String KEY_BOOT_TIME = "key_boot_time";
    public static final String KEY_BRAND = "key_brand";
    public static final String KEY_CARRIER = "key_carrier";
    public static final String KEY_CHANNEL = "key_channel";
    public static final String KEY_CODE = "code";
    public static final String KEY_CPU_ABI = "key_cpu_abi";
    public static final String KEY_CPU_CORES = "key_cpu_cores";
    public static final String KEY_DATA = "data";
    public static final String KEY_DENSITY = "key_density";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_DEVICE_PARAMS = "key_device_params";
    public static final String KEY_EXTRA = "key_extra";
    public static final String KEY_FLAG_A = "key_flag_a";
    public static final String KEY_FLAG_B = "key_flag_b";
    /**
     * KEY_FLAG_C names SEND_FLAG_KEY, which is declared further down. Qualifying it with the class
     * name makes this forward reference legal, and as a constant expression it still holds
     * "send_flag_key" at compile time.
     */
    public static final String KEY_FLAG_C = SettingsChecker.SEND_FLAG_KEY;
    public static final String KEY_FREE_STORAGE = "key_free_storage";
    public static final String KEY_GAID = "key_gaid";
    public static final String KEY_LOCALE = "key_locale";
    public static final String KEY_LOCATION = "key_location";
    public static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String KEY_MAC_ADDRESS = "key_mac_address";
    public static final String KEY_MEMORY = "key_memory";
    public static final String KEY_MODEL = "key_model";
    public static final String KEY_NETWORK = "key_network";
    public static final String KEY_OPEN_ID = "key_open_id";
    public static final String KEY_OS_VERSION = "key_os_version";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String KEY_PLATFORM = "key_platform";
    public static final String KEY_RAM_SIZE = "key_ram_size";
    /**
     * KEY_CODE and KEY_RESULT_CODE are both "code", and SdkConstant.KEY_CODE points at KEY_CODE.
     */
    public static final String KEY_RESULT_CODE = "code";
    public static final String KEY_SCREEN_HEIGHT = "key_screen_height";
    public static final String KEY_SCREEN_WIDTH = "key_screen_width";
    public static final String KEY_SDK_CHANNEL_ID = "key_sdk_channel_id";
    public static final String KEY_SDK_VERSION = "key_sdk_version";
    public static final String KEY_SENSOR = "key_sensor";
    public static final String KEY_SERIAL = "key_serial";
    public static final String KEY_SERIAL_NUMBER = "key_serial_number";
    public static final String KEY_SIGN = "key_sign";
    public static final String KEY_SIGNAL = "key_signal";
    public static final String KEY_SIM_STATE = "key_sim_state";
    /**
     * KEY_SUCCESS, MESSAGE_SUCCESS and EVENT_VALUE_SUCCESS all hold "success".
     */
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_TIMEZONE = "key_timezone";
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_TOTAL_STORAGE = "key_total_storage";
    public static final String KEY_TRACE_KEY = "key_trace_key";
    public static final String KEY_TRACE_RESULT = "key_trace_result";
    public static final String KEY_UPTIME = "key_uptime";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_VERSION_CODE = "key_version_code";
    public static final String LAST_CHECK_TIME_KEY = "last_check_time_key";
    public static final String LOG_FLAG = "log_flag";
    public static final String MESSAGE_SUCCESS = "success";
    public static final String NETWORK_RESTORED = "network_restored";
    public static final String NETWORK_TYPE = "network_type";
    public static final String OPEN_ID = "open_id";
    public static final String ORIGINAL = "original";
    public static final String ORIGINAL_KEY = "original_key";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PARAMS_KEY = "params_key";
    public static final String PARAM_AID = "param_aid";
    public static final String PARAM_STORED_ID = "param_stored_id";
    public static final String PLATFORM_ID = "platform_id";
    public static final String PLATFORM_VALUE = "android";
    public static final String PLAYER_ID = "player_id";
    public static final String PREFS_PREFIX = "aly_prefs_";
    public static final String PREF_KEY_STATUS = "pref_key_status";
    public static final String PREF_STORED_ID = "pref_stored_id";
    public static final String PREF_UID_KEY = "pref_uid_key";
    public static final String PRIVACY_DISABLED_KEY = "privacy_disabled_key";
    public static final String PRODUCT_ID = "product_id";
    public static final String PROMOTION_FLAG_KEY = "promotion_flag_key";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String PROMOTION_KEY = "promotion_key";
    /**
     * The fully qualified name of the Play Install Referrer library's client class, kept as text
     * rather than as a class reference.
     */
    public static final String REFERRER_CLIENT_CLASS = "com.android.installreferrer.api.InstallReferrerClient";
    public static final String REFERRER_KEY = "referrer_key";
    public static final String REFERRER_STORE_KEY = "referrer_store_key";
    public static final String REPORT_COUNT = "report_count";
    public static final String REPORT_TYPE = "report_type";
    public static final String REQUEST_HEADER = "Accept";
    public static final String REQUEST_HEADER_ALT_VALUE = "*/*";
    public static final String REQUEST_HEADER_VALUE = "application/json";
    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SECRET_KEY = "secret_key";
    public static final String SEND_FLAG_KEY = "send_flag_key";
    public static final String SEPARATOR = "|";
    public static final String SIGNATURE = "signature";
    public static final String SIGNATURE_KEY = "signature_key";
    public static final String SOURCE_KEY = "source_key";
    public static final String STARTUP_EVENT_KEY = "aly_startup";
    /**
     * This pair matches HEADER_KEY_2 with HEADER_VALUE_2 and SdkConstant's encoding pair.
     */
    public static final String STATIC_HEADER = "Accept-Charset";
    public static final String STATIC_HEADER_VALUE = "UTF-8";
    public static final String STORED_INT_KEY = "stored_int_key";
    public static final String SUBC_ID = "subc_id";
    public static final String TABLE_NAME = "events";
    public static final String TAG_GIVE_UP = "tag_give_up";
    public static final String TAG_NO_USER_ID = "tag_no_user_id";
    public static final String TAG_RESULT = "tag_result";
    public static final String TWITTER_AUTH_TOKEN = "twitter_auth_token";
    public static final String TWITTER_ID = "twitter_id";
    public static final String TWITTER_USER_NAME = "twitter_user_name";
    /**
     * A login type passed to requestLogin, as TwitterLoginTask does with TYPE_TWITTER.
     */
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_GUEST = "guest";
    public static final String TYPE_HUAWEI = "huawei";
    public static final String TYPE_PLATFORM = "platform";
    public static final String TYPE_PORTAL = "portal";
    public static final String TYPE_TWITTER = "twitter";
    public static final String UID_KEY = "uid_key";
    public static final String UNSET_CAMPAIGN_TEXT = "(not set)";
    public static final String UNSET_SOURCE_TEXT = "(not set)";
    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * A fixed agent string that carries no device model or OS version.
     */
    public static final String USER_AGENT_VALUE = "Dalvik/2.1.0 (Linux; Android)";
    public static final String USER_ID = "user_id";
    public static final String USER_ID_KEY = "user_id_key";
    /**
     * An alias of USER_ID_KEY, so both hold "user_id_key" and a change to USER_ID_KEY moves both.
     */
    public static final String USER_ID_PREF = USER_ID_KEY;
    /**
     * INSERT_PREFIX, then EVENT_TABLE, then this gives "INSERT INTO events
     * (key,sendState,value,session,level,date) VALUES ('", which leaves the statement open at the
     * first quoted value. ID, failtime and extra_int are not listed, so they take the table's
     * defaults.
     */
    public static final String VALUES_PREFIX = " (key,sendState,value,session,level,date) VALUES ('";
    public static final String VALUE_PLATFORM = "android";
    public static final String VERSION_KEY = "version_key";
    /**
     * Together with activityThreadClass and currentActivityThreadMethod, this names the
     * framework's hidden android.app.ActivityThread, its static currentActivityThread() and its
     * mActivities field, which the public API does not expose.
     */
    public static final String activitiesField = "mActivities";
    public static final String activityClassName = "android.app.Activity";
    public static final String activityThreadClass = "android.app.ActivityThread";
    /**
     * With unityPlayerClassName and sendMessageMethodName, this names UnityPlayer's static
     * currentActivity field, which ExampleActivity assigns before UPTraceProxy.initTrace, and its
     * static UnitySendMessage(gameObject, method, message).
     */
    public static final String currentActivityFieldName = "currentActivity";
    public static final String currentActivityThreadMethod = "currentActivityThread";
    public static final String dataKey = "data";
    public static final String eventKey = "eventKey";
    public static final String logTag = "UPTraceProxy";
    public static final String sendMessageMethodName = "UnitySendMessage";
    public static final String statusKey = "statusKey";
    public static final String unityPlayerClassName = "com.unity3d.player.UnityPlayer";
    public static final String KEY_CAMPAIGN_ID = "campaign_id";
    public static final String KEY_DEVICE_FLAG = "device_flag";
    public static final String KEY_ENCRYPT_KEY = "install";
    public static final String KEY_FIXED_VALUE = "fixed_value";
    public static final String KEY_GMS_AVAILABLE = "gms_available";
    /**
     * KEY_REFERRER_RESULT, KEY_IS_PRIMARY and KEY_IS_SECONDARY hold utm_source, utm_medium and
     * utm_campaign, the standard campaign parameter names; the constant names do not match what
     * they hold, so find them by value.
     */
    public static final String KEY_IS_PRIMARY = "utm_medium";
    public static final String KEY_IS_SECONDARY = "utm_campaign";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_NOT_SET = "not_set";
    public static final String KEY_OS_RELEASE = "os_release";
    public static final String KEY_PDT_ID = "pdt_id";
    public static final String KEY_PROMO_DEFAULT = "organic";
    public static final String KEY_PROMO_FALLBACK_A = "apk-promotion";
    public static final String KEY_PROMO_VALUE_A = "google-play";
    public static final String KEY_PROMO_VALUE_B = "apk";
    public static final String KEY_REFERRER_DATA = "referrer_data";
    public static final String KEY_REFERRER_ENCODED = "referrer_encoded";
    public static final String KEY_REFERRER_ENCRYPTED = "referrer_encrypted";
    public static final String KEY_REFERRER_EXTRA_A = "referrer_extra_a";
    public static final String KEY_REFERRER_EXTRA_B = "referrer_extra_b";
    public static final String KEY_REFERRER_PROMO = "referrer_promo";
    public static final String KEY_REFERRER_RESULT = "utm_source";
    public static final String KEY_RESERVED = "reserved";
    public static final String KEY_SALT = "_install";
    public static final String KEY_SECONDARY_ID = "secondary_id";
    public static final String KEY_SOURCE_TYPE = "source_type";
    public static final String KEY_STORED_A = "stored_a";
    public static final String KEY_STORED_B = "stored_b";
    public static final String KEY_STORED_INT = "stored_int";
    public static final String KEY_TRACKER_TAG = "InstallReferrerTracker";
    public static final String KEY_USE_ID = "use_id";
    /**
     * These match the key=value&key=value form of a query string such as
     * "utm_source=a&utm_medium=b": records split at "&", then key and value at "=".
     */
    public static final String PAIR_SEPARATOR = "=";
    public static final String RECORD_SEPARATOR = "&";

    /** The values AccountStrings decodes; empty until refreshValues() has run. */
    static final String[] DECODED = new String[10];

    /**
     * Decodes AccountStrings' values again.
     *
     * @return false when any of them came out empty
     */
    public static boolean refreshValues() {
        // All ten slots are filled before anything is checked, so an empty value in one slot does
        // not stop the later slots from being refreshed.
        DECODED[0] = AccountStrings.getString1();
        DECODED[1] = AccountStrings.getString2();
        DECODED[2] = AccountStrings.getString3();
        DECODED[3] = AccountStrings.getString4();
        DECODED[4] = AccountStrings.getString5();
        DECODED[5] = AccountStrings.getString6();
        DECODED[6] = AccountStrings.getString7();
        DECODED[7] = AccountStrings.getString8();
        DECODED[8] = AccountStrings.getString9();
        DECODED[9] = AccountStrings.getString10();
        return isValid();
    }

    /** True when every decoded value is non-empty. */
    public static boolean isValid() {
        // Stops at the first null or empty slot. On a fresh class every slot is null, so this is
        // false until refreshValues has filled all ten with non-empty values.
        for (String value : DECODED) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
