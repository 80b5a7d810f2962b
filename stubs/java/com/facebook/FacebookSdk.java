// Stand-in for the Facebook SDK (a sign-in service): it takes the app id from the manifest
// meta-data com.facebook.sdk.ApplicationId, as the real SDK does.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FacebookSdk {
    private static boolean initialized;
    private static String applicationId = "";

    public static synchronized void sdkInitialize(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String id = ai.metaData == null ? null : ai.metaData.getString("com.facebook.sdk.ApplicationId");
            applicationId = id == null ? "" : id;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
