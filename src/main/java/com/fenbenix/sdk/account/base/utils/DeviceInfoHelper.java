/*
 * The Android ID is read once in init and kept in a static field. Before init, or when the system
 * returns null, getDeviceId returns "".
 */
package com.fenbenix.sdk.account.base.utils;

import android.content.Context;
import android.provider.Settings;

/** The device id the account requests carry. */
public class DeviceInfoHelper {
    private static String deviceId = "";

    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
