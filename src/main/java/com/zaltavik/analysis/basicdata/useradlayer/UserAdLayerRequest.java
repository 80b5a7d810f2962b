/*
 * Builds a signed GET request against the secure features URL for the current user's ad layer
 * data, using the BaseGetter hooks for URL, extra header, retry, thread name and caching.
 * getParams puts the same identity, platform, version, access key, nonce, timestamp and Android ID
 * fields as the pay user layer request, but no ubt_keys entry. It then signs the map with
 * buildSign and stores the result as sign. Results are never cached, and retries depend on the
 * retry count and controller initialization.
 */
package com.zaltavik.analysis.basicdata.useradlayer;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.SignUtils;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import app.analysis.core.AnalysisController;
import analysis.net.BaseGetter;
import app.tracking.report.UrlConfig;
import app.strings.SettingsChecker;

public class UserAdLayerRequest extends BaseGetter {
    private static String keySdkVer = "sdk_ver";

    private static String keyProductId = "product_id";

    private static String keyToken = "token";

    private static String keyPf="pf";


    @Override
    public String getExtraHeader() {
        return DeviceInfo.getPackageName(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() { return UrlConfig.getSecureFeaturesUrl();
    }

    @Override
    public boolean shouldRetry() {
        // True only for retry counts 0, 1 and 2, and only after the controller reports that it is
        // initialized.
        return this.getRetryCount() < 3 && AnalysisController.getInstance().isInitialized();
    }

    @Override
    public Map getParams() {
        // AB parameters are put first, so they are covered by the signature computed below.
        putAbParam();

        putParam(keyToken, AnalysisController.getInstance().getUserIdInfo().userId);
        putParam(keyProductId, AnalysisController.getInstance().getUserIdInfo().productId);
        String storedId = PrefsHelper.getString(SettingsChecker.PREF_STORED_ID);
        putParam(SettingsChecker.PARAM_STORED_ID,storedId);
        putParam(keyPf, SettingsChecker.PLATFORM_VALUE);
        putParam(keySdkVer, String.valueOf(ALYSDKConstant.SDK_VERSION_CODE));
        putParam("access_key", SettingsChecker.ACCESS_KEY);
        // A fresh UUID nonce and the current millisecond timestamp make each signed parameter set
        // unique.
        putParam("nonce", UUID.randomUUID().toString());
        putParam("timestamp", "" + System.currentTimeMillis());
        putParam(SettingsChecker.PARAM_AID, DeviceUtils.getAndroidId(AnalysisController.getInstance().getContext()));
        // sign the params
        String vv = buildSign(params);
        putParam("sign", vv);

        AnalysisLogger.logDebug("ALYGetUserAdLayer getParamter: " + params.toString());
        return params;
    }

    @Override
    public boolean useAltHeader() {
        return true;
    }

    @Override
    public String getThreadName() {
        return "UserAdLayer";
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    private static String buildSign(Map<String, String> params) {
        try {
            /**
             * 仅在要进行签名的时候才进行key排序
             */
            TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
            // The insertion order keeps the sorted keys first, and secret_key is appended last
            // whatever its alphabetical position.
            Map<String, String> sortedParams = new LinkedHashMap<String, String>(treeMap);
            sortedParams.put("secret_key", SettingsChecker.SECRET_KEY);
            String unencryptedSign = SignUtils.signParams(sortedParams);
            AnalysisLogger.logDebug("ALYGetPayUserLayer treeMap: " + treeMap.toString());
            // An empty SignUtils result yields "", and anything else is MD5-hashed to hex and
            // upper-cased.
            return TextUtils.isEmpty(unencryptedSign) ? "" : DeviceUtils.md5Hex(unencryptedSign).toUpperCase();
        } catch (Throwable localThrowable) {

        }
        // Any Throwable in the try block ends here, so a signing failure sends an empty sign.
        return "";
    }
}
