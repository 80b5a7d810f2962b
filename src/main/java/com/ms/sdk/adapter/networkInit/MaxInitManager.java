/*
 * Initializes the AppLovin MAX SDK as a singleton init manager and pushes stored privacy choices
 * into AppLovin's privacy settings. innerInit looks for an SDK key in the app manifest meta-data.
 * If one is found, the SDK is started without passing a key; otherwise maxSdkKey, or a fixed
 * literal when that is empty, is built into an initialization configuration. On both paths the
 * mediation provider is set to "max" first, and adsInitCallback receives getAffName(), which is
 * "max", once AppLovin reports that initialization finished.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.ms.sdk.adapter.max.BuildConfig;
import com.ms.sdk.privacy.PrivacyManager;
import com.openup.common.tool.LogHelper;

/**
 * max广告初始化功能在{@link AppLovinSdk#initialize(AppLovinSdkInitializationConfiguration, AppLovinSdk.SdkInitializationListener)}
 */
public class MaxInitManager extends MsAdInitManager {

    private MaxInitManager() {
    }


    /**
     * Holder idiom: the JVM creates INSTANCE lazily on the first call, and class initialization
     * makes that creation happen once, even across threads.
     */
    public static MaxInitManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final MaxInitManager INSTANCE = new MaxInitManager();
    }

    @Override
    protected void innerInit(Activity activity, String key, final AdsInitCallback adsInitCallback) throws Exception {


        // Throws NameNotFoundException if the package lookup fails; innerInit declares Exception,
        // so the error goes to the caller and no init callback fires.
        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;

        // Only when this key is null or empty (or the manifest has no meta-data at all) does the
        // code fall back to maxSdkKey below.
        String sdkKey = bundle == null ? null : bundle.getString("applovin.sdk.key");//开发者接入包

        //写在androidManifest

        //代码里传入key
        if (TextUtils.isEmpty(sdkKey)) {

            LogHelper.d("applovin.sdk.key  is null in  manifest");
            String codeKey = maxSdkKey;

            // A null or empty configured key logs an error and falls back to the fixed literal
            // key, so initialize is still called.
            if (codeKey == null || codeKey.equals("")) {
                LogHelper.e("applovin sdk key = null,需要检查mssdk后台配置");
                codeKey = "YOUR_APPLOVIN_SDK_KEY";
            }
            LogHelper.d("applovin key" + codeKey);

            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(codeKey, activity)
                    .setMediationProvider("max")
                    .build();

            // onInitSuccess is called regardless of what configuration contains, so a finished
            // initialization always counts as success here.
            AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                    //初始化成功回调
                    adsInitCallback.onInitSuccess(getAffName());
                }
            });
        } else {
            //清单文件正常传入key
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            // No key is passed on this path; the SDK instance relies on the manifest entry that
            // was found above.
            AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                    adsInitCallback.onInitSuccess(getAffName());
                }
            });

        }


    }


    @Override
    public String getNetWorkVersion() {
        // Both this and getMediationVersion return the same AppLovin SDK version string.
        return com.applovin.sdk.AppLovinSdk.VERSION;

    }

    @Override
    public String getMediationVersion() {
        return com.applovin.sdk.AppLovinSdk.VERSION;
    }

    @Override
    public void setGDPR(Context context) {
        // Any GDPR status other than Denied, including an unset one, is reported to AppLovin as
        // consent.
        if (PrivacyManager.getPrivacyInfo(context, PrivacyManager.AccessPrivacyNameEnum.GDPR) != PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied) {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        } else {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }
    }

    @Override
    public void setCCPA(Context context) {
        // Unlike GDPR, do-not-sell is turned on only for an explicit Denied status; every other
        // status clears it.
        if (PrivacyManager.getPrivacyInfo(context, PrivacyManager.AccessPrivacyNameEnum.CCPA) == PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied) {
            AppLovinPrivacySettings.setDoNotSell(true, context);
        } else {
            AppLovinPrivacySettings.setDoNotSell(false, context);
        }

    }

    @Override
    public void setCOPPA(Context context) {

    }
    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
    @Override
    public String getAffName() {
        return BuildConfig.affName;
    }
}
