/*
 * Restarts the shared install referrer request when the network connects, but only if a tracker
 * exists, is idle and an API key is set.
 */
package app.config;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;

import app.analysis.core.AnalysisController;
import app.tracking.net.LoginRequestListener;

class NetworkStateListener implements LoginRequestListener {
    @Override
    public void onNetworkChanged(boolean connected, boolean disconnected) {
        // Only the connected flag is checked; disconnected is ignored.
        if(connected&&
                AppConfigManager.referrerTracker!=null&&!AppConfigManager.referrerTracker.isRunning()&&!TextUtils.isEmpty(AnalysisController.getInstance().getUserIdInfo().apiKey)){
            if(ALYSDKConstant.DEBUG) AnalysisLogger.debug("===> Reffer GetterTask will restart after network ok.");
            AppConfigManager.referrerTracker.startRequest();
        }
    }
}
