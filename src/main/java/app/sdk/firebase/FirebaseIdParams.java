/*
 * Builds the non-POST request that sends a Firebase ID to the server together with the
 * controller's user ID as token and its app ID as pid. The ID is fixed at construction, while the
 * URL, User-Agent header and retry rule follow the same pattern as the other request builders.
 */
package app.sdk.firebase;

import com.zaltavik.analysis.utils.DeviceInfo;

import java.util.Map;

import analysis.net.BaseGetter;
import app.analysis.core.AnalysisController;
import app.tracking.report.UrlConfig;

public class FirebaseIdParams extends BaseGetter {
    /**
     * Starts empty and is replaced by the constructor argument, so getParams sends whatever the
     * caller passed.
     */
    private String firebaseId = "";
    private static String firebaseIdKey = "firebaseId";
    private static String tokenKey = "token";
    private static String pidKey = "pid";
    public FirebaseIdParams(String firebaseId){
        this.firebaseId = firebaseId;
    }
    @Override
    public Map getParams() {
        putParam(firebaseIdKey,firebaseId);
        putParam(tokenKey,AnalysisController.getInstance().getUserIdInfo().userId);
        putParam(pidKey,AnalysisController.getInstance().getUserIdInfo().appId);
        return params;
    }
    @Override
    public boolean isPost()
    {
        return false;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        return this.getRetryCount() < 3 && (AnalysisController.getInstance().isEnabled());
    }

    @Override
    public String getThreadName() {
        return "getFirebaseId";
    }

    @Override
    public String getUrl() {
        return UrlConfig.getFirebaseIdUrl();
    }
}
