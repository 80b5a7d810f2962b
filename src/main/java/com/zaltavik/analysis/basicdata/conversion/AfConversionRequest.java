/*
 * Posts a body supplied by the caller to the UBT features URL through HttpPoster, with the device
 * id as an extra header. The parameters come from the shared A/B data, the controller's user token
 * and product id, the stored uid, the platform, the SDK version code, an enabled flag of 1 and the
 * Android id. Retries follow the same rule as the A/B test request: none once the count reaches 3
 * or the SDK is not initialized.
 */
package com.zaltavik.analysis.basicdata.conversion;

import com.zaltavik.analysis.analysiscore.BuildConfig;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analysis.net.ConfigHolder;
import analysis.net.HttpPoster;
import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

public class AfConversionRequest extends HttpPoster {
    private static String productIdKey  = "product_id";
    private static String sdkVerKey = "sdk_ver";
    private static String platformKey = "pf";
    private static String tokenKey = "token";

    private String body;

    public AfConversionRequest(String body) {
        this.body = body;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getUbtFeaturesUrl();
    }

    @Override
    public boolean needsRetry() {
        //次数超过控制次数
        int retryCount = getRetryCount();
        if (retryCount >= 3) {
            return false;
        }

        //sdk没有初始化
        if (!AnalysisController.getInstance().isInitialized()) {
            return false;
        }

        return true;
    }

    @Override
    public Map getParams() {
        // A new map is built on each call, so the token, product id and stored uid are read at the
        // moment the parameters are requested.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

        putParam(params, "ab", ConfigHolder.abData);
        putParam(params, tokenKey, AnalysisController.getInstance().getUserIdInfo().token);
        putParam(params, productIdKey, AnalysisController.getInstance().getUserIdInfo().productId);
        //获取用户的uid
        String uid = PrefsHelper.getString(SettingsChecker.PREF_UID_KEY);
        putParam(params, SettingsChecker.UID_KEY, uid);
        putParam(params, platformKey, SettingsChecker.PLATFORM_VALUE);
        // This sends the numeric version code, for example 4210, not the dotted version name.
        putParam(params, sdkVerKey, String.valueOf(BuildConfig.VERSION_CODE));
        putParam(params, SettingsChecker.ENABLED_FLAG, String.valueOf(1));
        putParam(params, SettingsChecker.ANDROID_ID, DeviceUtils.getAndroidId(AnalysisController.getInstance().getContext()));
        return params;
    }

    @Override
    public String getThreadName() {
        return "AFConversion";
    }

    @Override
    public boolean allowsEmptyParams() {
        return false;
    }
}
