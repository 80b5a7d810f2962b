/*
 * Holds the endpoint addresses the tracking code contacts, as getter methods and public constants.
 * Each getter returns a fixed string, either a literal or a constant, so repeated calls give the
 * same value. getLogUrl supplies the address that ReportSender posts to, and getConfUrl returns
 * CONF_URL.
 */
package app.tracking.report;

public class UrlConfig {
    /**
     * A preference-style key name rather than an address, kept beside the URLs.
     */
    public static final String INSTALL_REPORT_KEY = "SHARE_HANCE_KEY_INSTALL_REPORT";


    public static String getUbtFeaturesUrl() {

        String VISIT_UBT_FEATURES_URL = "https://feature-data.tracker.example/pub/fetchUbtFeatures";

        return VISIT_UBT_FEATURES_URL;
    }

    public static String getConfUrl() {



        return CONF_URL;
    }

    public static String getFirebaseIdUrl()
    {
        return "https://a-sta.tracker.example/user/firebaseId";
    }
    public static String getUserRegisterUrl()
    {
        return "https://a-sta.tracker.example/userRegister";
    }
    public static String getAfIdUrl() {
        return "https://a-sta.tracker.example/user/afId";
    }
    public static String getSecureFeaturesUrl() {

        String SECURE_FEATURES_URL = "https://feature-data.tracker.example/pub/secureFetchFeatures";


        return SECURE_FEATURES_URL;
    }

    public static String getAbTestUrl() {

        String AB_TEST_URL = "https://ab-test.tracker.example";


        return AB_TEST_URL;
    }

    /**
     * Returns a literal equal to the LOG_URL constant rather than the constant itself, so changing
     * one does not change the other.
     */
    public static String getLogUrl() {


        String LOG_URL = "https://c-sta.tracker.example/log";
        return LOG_URL;
    }


    public static final String CONF_URL = "https://i.tracker.example/tracking_sdk_conf.lua";

    public static final String ACCOUNT_TRACE_URL = "https://accountkit.tracker.example/v1.0/account/trace";
    public static final String GGDIRECT_URL = "https://ssl08.tracker.example/p/ggdirect";
    public static final String INSTALL_URL = "https://stat.tracker.example/install";


    /**
     * Ends in the same file name as CONF_URL.
     */
    public static final String CONF_URL_BACKUP = "http://ecs-hk-01.tracker.example:99/tracking_sdk_conf.lua";



    public static final String LOG_URL = "https://c-sta.tracker.example/log";

    public static final String LOG_TEST_URL = "https://sta-test.tracker.example/log";


}
