/*
 * Groups the request headers and reply keys, mostly by pointing at SettingsChecker's constants so
 * each value is written once there.
 */
package app.sdk.analysis.constant;

import app.strings.SettingsChecker;

/** Header names and values, and reply keys, of the data requests. */
public class SdkConstant {
    public static final String KEY_CODE = SettingsChecker.KEY_CODE;
    public static final String KEY_DEVICE_ID = SettingsChecker.DEVICE_ID_KEY;
    public static final String HEADER_CONTENT_TYPE_NAME = SettingsChecker.CONTENT_TYPE_HEADER;
    public static final String HEADER_CONTENT_TYPE_VALUE = SettingsChecker.CONTENT_TYPE_JSON;
    public static final String HEADER_ACCEPT_NAME = SettingsChecker.ACCEPT_HEADER;
    public static final String HEADER_ACCEPT_VALUE = SettingsChecker.ACCEPT_VALUE;
    /**
     * This pair equals SettingsChecker.STATIC_HEADER and its value but is written out separately,
     * so changing one leaves the other.
     */
    public static final String HEADER_ENCODING_NAME = "Accept-Charset";
    public static final String HEADER_ENCODING_VALUE = "UTF-8";
    public static final String HEADER_EXTRA_NAME = SettingsChecker.EXTRA_HEADER;
}
