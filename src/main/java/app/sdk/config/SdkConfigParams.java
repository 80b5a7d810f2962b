/*
 * Describes the non-POST request for the SDK configuration: parameters come from the controller's
 * user ID info plus the SDK version code, the URL from UrlConfig, and the extra header is the
 * device User-Agent. shouldRetry refuses once the retry count reaches 3 or the controller is
 * disabled.
 */
package app.sdk.config;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.DeviceInfo;

import java.util.Map;

import analysis.net.BaseGetter;
import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

public class SdkConfigParams extends BaseGetter {
    @Override
    public Map getParams() {
        // Any throwable, for example from getUserIdInfo, ends filling early; parameters already
        // added stay in the map and that partial map is returned without an error.
        try {
            putParam(SettingsChecker.KEY_APP_ID, AnalysisController.getInstance().getUserIdInfo().appId);
            int versionCode = AnalysisController.getInstance().getUserIdInfo().versionCode;
            putParam(SettingsChecker.KEY_VERSION_CODE, String.valueOf(versionCode));
            // The SDK version code goes out as text, the same value UserIdParams sends as its
            // channel ID.
            putParam(SettingsChecker.KEY_SDK_VERSION, String.valueOf(ALYSDKConstant.SDK_VERSION_CODE));
            putParam(SettingsChecker.KEY_CHANNEL, AnalysisController.getInstance().getUserIdInfo().channel);
        } catch (Throwable ignored) {
        }
        return params;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getConfUrl();
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // With a retry count of 2 and the controller enabled this returns true; at 3, or with the
        // controller disabled, it returns false.
        return this.getRetryCount() < 3 && (AnalysisController.getInstance().isEnabled());
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public String getThreadName() {
        return "getSdkConfig";
    }
}
