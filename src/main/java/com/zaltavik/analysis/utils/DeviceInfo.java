/*
 * Collects device, locale, memory, storage and telephony facts for analytics requests, mostly read
 * straight from the platform, with fallbacks where a service or value is absent. Model, version
 * code, device id and network type come from DeviceUtils. getBaseParams and getDeviceInfoMap put
 * fixed subsets into string maps.
 */
package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Device facts for the analytics requests, read from the platform. */
public class DeviceInfo {
    public static String getSystemName() { return "Android"; }

    public static String getBrand() { return Build.BRAND; }

    public static String getCountry() { return Locale.getDefault().getCountry(); }

    public static String getLocale() { return Locale.getDefault().toString(); }

    /**
     * The first supported ABI is the device's preferred one; an empty array gives "".
     */
    public static String getCpuAbi() { return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""; }

    public static int getCpuCores() { return Runtime.getRuntime().availableProcessors(); }

    public static float getDensity() { return android.content.res.Resources.getSystem().getDisplayMetrics().density; }

    /**
     * Derived as now minus time since boot; e.g. now 1,000,000 ms with 400,000 ms elapsed gives
     * 600,000 ms.
     */
    public static long getBootTime() { return System.currentTimeMillis() - SystemClock.elapsedRealtime(); }

    /**
     * Milliseconds since boot, counting deep sleep.
     */
    public static long getUptime() { return SystemClock.elapsedRealtime(); }

    public static long getRamSize() { return Runtime.getRuntime().maxMemory(); }

    public static String getDrmId() { return ""; }

    public static int getAppVersion(Context context) { return DeviceUtils.getVersionCode(context); }

    /**
     * A null context gives "" instead of throwing.
     */
    public static String getPackageName(Context context) { return context == null ? "" : context.getPackageName(); }

    public static String getDeviceId(Context context) { return DeviceUtils.getDeviceId(context); }

    public static int getNetworkType(Context context) { return DeviceUtils.getNetworkType(context); }

    public static String getTimeZone(Context context) { return TimeZone.getDefault().getID(); }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        // Falls back to a Dalvik-style agent holding the OS release when http.agent is unset.
        return agent == null ? "Dalvik/2.1.0 (Linux; Android " + Build.VERSION.RELEASE + ")" : agent;
    }

    public static int getBatteryLevel(Context context) {
        // A null receiver on the sticky battery broadcast returns its last intent without
        // subscribing; -1 means no intent or no level extra.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public static String getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Available and total bytes joined by a slash, e.g. "1500000000/4000000000".
        return info.availMem + "/" + info.totalMem;
    }

    public static long getFreeStorage() {
        // Measures the data partition; each storage getter builds a new StatFs per call.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null telephony service gives ""; getSimState falls back to SIM_STATE_UNKNOWN the same
        // way.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static int getSimState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
    }

    public static String getSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) return "";
        List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
        // Only the number of sensors is returned, as text.
        return String.valueOf(sensors.size());
    }

    public static String getSignalStrength(Context context) {
        return "";
    }

    /** The device parameters that every A/B request carries. */
    public static HashMap<String, String> getBaseParams(Context context) {
        // Seven keys, each value text; a HashMap, so iteration order is not insertion order.
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("brand", getBrand());
        params.put("model", DeviceUtils.getModel());
        params.put("pkg", getPackageName(context));
        params.put("appVersion", String.valueOf(getAppVersion(context)));
        params.put("country", getCountry());
        params.put("sdkVer", "4210");
        return params;
    }

    /** The device parameters the log server gets with each batch. */
    public static Map<String, String> getDeviceInfoMap(Context context) {
        // Only brand, model and OS version, the version turned to text.
        Map<String, String> params = new HashMap<>();
        params.put("brand", getBrand());
        params.put("model", DeviceUtils.getModel());
        params.put("osVersion", String.valueOf(DeviceUtils.getOsVersion()));
        return params;
    }
}
