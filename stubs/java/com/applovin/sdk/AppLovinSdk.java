// Stand-in for AppLovin MAX (an ad service): one SDK per process that initializes with a key
// (given in code or read from the manifest meta-data) and reports on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinSdk {
    public static final String VERSION = "13.1.0";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final Context context;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;
    private String sdkKey;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        mediationProvider = config.mediationProvider;
        start(config.sdkKey, listener);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        String key = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key = ai.metaData == null ? null : ai.metaData.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        start(key, listener);
    }

    private void start(String key, SdkInitializationListener listener) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("No SDK key");
        }
        sdkKey = key;
        // Initialization always reports success without contacting any server, unlike the real
        // SDK, which fetches its configuration over the network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }
}
