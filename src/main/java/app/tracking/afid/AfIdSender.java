/*
 * Sends the AppsFlyer id, with the user's pid and token, as a GET request to the AF id URL. It
 * uses the device id as the extra header. The id is only added when it differs from the cached
 * copy, and retries stop after the retry count passes 2 or once the controller is not initialized.
 */
package app.tracking.afid;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.util.Map;

import analysis.net.BaseGetter;
import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

public class AfIdSender  extends BaseGetter {
    public static final String AF_ID_PARAM = "afid";
    private static String TOKEN_PARAM = "token";

    private static String PID_PARAM = "pid";
    private String afId = "";

    public AfIdSender(String afId) {
        this.afId = afId;
    }

    /**
     * An empty or null id counts as unchanged, so it is never sent. Otherwise it is compared with
     * the cached string.
     */
    private boolean isAfIdChanged(String afId){
        if(TextUtils.isEmpty(afId)){
            return false;
        }
        String cacheAfId = PrefsHelper.getString(SettingsChecker.AF_ID_CACHE_KEY);
        if(!cacheAfId.equals(afId)){
            return true;
        }

        return false;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return UrlConfig.getAfIdUrl();
    }

    @Override
    public boolean shouldRetry() {
        // Retries are allowed while the count is 0, 1 or 2, and only while the controller is
        // initialized. A count of 3 stops retrying.
        boolean shouldRetry = getRetryCount() <= 2 && AnalysisController.getInstance().isInitialized();
        return shouldRetry;

    }

    @Override
    public Map getParams() {
        // The A/B parameters are added first, before the id, pid and token.
        putAbParam();
        // Only send the AF id when it differs from the cached one. AfLogListener caches it once a
        // request carrying it succeeds, so later requests with the same id leave it out.
        if (isAfIdChanged(this.afId)) {
            putParam(AF_ID_PARAM, afId);
        }

        // pid and token are read from the controller's current UserIdInfo each time params are
        // built, so they reflect the latest values.
        putParam(PID_PARAM,AnalysisController.getInstance().getUserIdInfo().pid);
        putParam(TOKEN_PARAM,AnalysisController.getInstance().getUserIdInfo().token);
        return params;
    }



    @Override
    public String getThreadName() {
        return "sendAFId";
    }


    @Override
    public boolean isPost() {
        return false;
    }
}
