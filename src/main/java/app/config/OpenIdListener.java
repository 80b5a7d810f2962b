/*
 * Callback passed to DeviceUtils.safeFetchId that adds the fetched result to its tracker's headers
 * under KEY_GAID.
 */
package app.config;

import com.zaltavik.analysis.utils.DeviceUtils;

import app.strings.SettingsChecker;

class OpenIdListener implements DeviceUtils.ResultCallback{
    final InstallReferrerTracker tracker;


    OpenIdListener(InstallReferrerTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(String result) {
        tracker.addHeader(SettingsChecker.KEY_GAID, result);
    }
}
