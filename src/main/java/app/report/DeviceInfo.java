/*
 * Gathers a snapshot of the device when built from a Context: an identifier from DeviceUtils, SIM
 * country, OS release with SDK level, model, brand, active network type, screen size, default
 * language and time zone. The snapshot is rendered either as a keyed string by toJson or as the
 * same eleven values joined by SettingsChecker.SEPARATOR in toString. The telephony and
 * connectivity lookups each sit in their own catch-all, so a failure there leaves only those
 * fields unset while the rest are still filled. imei and imsi are set to empty strings and never
 * read from the device.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.utils.DeviceUtils;

import app.strings.SettingsChecker;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo implements Serializable{

    /**
     * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape, so
     * adding methods does not break reading older serialized snapshots.
     */
    private static final long serialVersionUID = 6052268655231655894L;

    private String deviceId;
    private String imei;
    private String imsi;
    private String systemOs;
    private String productModel;
    private String phoneModel;
    private String netStatus;
    private String localCountry;
    private String resolution;
    private String language;
    private String timezone;

    /**
     * Each field is appended as-is after its key, in declaration order. A field the constructor
     * left null appears as the text null, for example "net_status":null when no network is active.
     */
    public String toJson() {
        StringBuilder buf = new StringBuilder(256);
        buf.append("{\"device_id\":").append(deviceId);
        buf.append(",\"imei\":").append(imei);
        buf.append(",\"imsi\":").append(imsi);
        buf.append(",\"system_os\":").append(systemOs);
        buf.append(",\"product_model\":").append(productModel);
        buf.append(",\"phone_model\":").append(phoneModel);
        buf.append(",\"net_status\":").append(netStatus);
        buf.append(",\"local_country\":").append(localCountry);
        buf.append(",\"resolution\":").append(resolution);
        buf.append(",\"language\":").append(language);
        buf.append(",\"timezone\":").append(timezone);
        buf.append("}");

        return buf.toString();
    }

    /**
     * Outside the class, instances can only come from the Context constructor.
     */
    private DeviceInfo() {

    }

    @Override
    public String toString() {
        // Joins the same eleven fields in the same order as toJson, with a separator between
        // neighbours and none after the last value.
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId).append(SettingsChecker.SEPARATOR).append(imei)
                .append(SettingsChecker.SEPARATOR).append(imsi).append(SettingsChecker.SEPARATOR).append(systemOs).append(
                SettingsChecker.SEPARATOR).append(productModel).append(SettingsChecker.SEPARATOR).append(
                phoneModel).append(SettingsChecker.SEPARATOR).append(netStatus).append(SettingsChecker.SEPARATOR).append(
                localCountry).append(SettingsChecker.SEPARATOR).
                append(resolution).append(SettingsChecker.SEPARATOR).
                append(language).append(SettingsChecker.SEPARATOR).
                append(timezone);
        return sb.toString();
    }

    public DeviceInfo(Context context) {
        deviceId = DeviceUtils.getDeviceId(context);
        // If the telephony service is missing, tm is null and getSimCountryIso throws after imei
        // and imsi are already set to "". The catch swallows this, so localCountry stays null and
        // construction continues.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = "";
            imsi = "";
            localCountry = tm.getSimCountryIso();
        } catch (Throwable t) {
        }
        // Release and API level are joined by a colon, so Android 13 on API 33 gives "13:33".
        systemOs = android.os.Build.VERSION.RELEASE + ":" + android.os.Build.VERSION.SDK_INT;
        productModel = android.os.Build.MODEL;
        phoneModel = android.os.Build.BRAND;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When there is no active network, the field is null rather than empty. A failure
            // getting the service is swallowed and also leaves it null.
            netStatus = (info != null ? info.getTypeName() : null);
        } catch (Exception e) {
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, for example 1080x2400. The values come from the current display
        // metrics.
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        language = Locale.getDefault().getLanguage();
        TimeZone tz = TimeZone.getDefault();
        // The short display name ignores daylight time (false), so a zone at UTC+8 gives something
        // like "TimeZone GMT+08:00 Timezone id Asia/Shanghai".
        timezone = "TimeZone " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezone id " + tz.getID();
    }
}
