/*
 * Handles the referrer request response. Every success callback clears
 * AppConfigManager.pendingRequest under the class lock. Only HTTP 200 resets KEY_FLAG_A and
 * KEY_FLAG_B to "0", sets KEY_FLAG_C to "1" and reports pendingReferrer to NetworkMonitor.
 */
package app.config;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import analysis.net.PosterListener;
import app.strings.SettingsChecker;
import app.tracking.net.NetworkMonitor;

class ReferrerResultHandler implements PosterListener {
	
	@Override
	public void onFailure(String response, int code) {

	}

	@Override
	public void onSuccess(String response, int code) {
		// Throwables are printed, not rethrown.
		try {
			if (ALYSDKConstant.DEBUG_LOG_ENABLED) AnalysisLogger.log("===> Reffer GetterTask result: " + response);
			synchronized (AppConfigManager.class) {
				AppConfigManager.pendingRequest = null;
			}
			if (code == 200) {
				PrefsHelper.putString(SettingsChecker.KEY_FLAG_A, "0");
				PrefsHelper.putString(SettingsChecker.KEY_FLAG_B, "0");
				PrefsHelper.putString(SettingsChecker.KEY_FLAG_C, "1");
				NetworkMonitor.getInstance().reportReferrer(AppConfigManager.pendingReferrer);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
