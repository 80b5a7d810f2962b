/*
 * Reads the Play install referrer asynchronously and saves it for the install report. report
 * connects a new InstallReferrerClient; once setup answers OK, the listener reads the referrer,
 * stores it URL-encoded with a flag and the install-report marker, then ends the connection. Any
 * other response or exception is only logged and leaves nothing stored.
 */
package com.statistics.channel;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.net.URLEncoder;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

/**
 * Reads the install referrer from the Play Install Referrer client once and keeps it for the
 * install report (InstallReferrerTracker reads it back).
 */
public class ReferrerReporter {

    public static void report() {
        Context context = AnalysisController.getInstance().getContext();
        // Without the analytics controller's context there is nothing to connect with, so the call
        // does nothing.
        if (context == null) {
            return;
        }
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    AnalysisLogger.logWarn("install referrer unavailable: " + responseCode);
                    return;
                }
                try {
                    String referrer = client.getInstallReferrer().getInstallReferrer();
                    // Encoded in UTF-8 before storing; for example utm_source=x&utm_medium=y is
                    // kept as utm_source%3Dx%26utm_medium%3Dy.
                    PrefsHelper.putString(SettingsChecker.KEY_REFERRER_DATA, URLEncoder.encode(referrer, "UTF-8"));
                    PrefsHelper.putString(SettingsChecker.KEY_FLAG_A, "1");
                    // The report marker is written last, after the referrer data and flag.
                    PrefsHelper.putBoolean(UrlConfig.INSTALL_REPORT_KEY, true);
                } catch (Exception e) {
                    AnalysisLogger.logWarn("install referrer failed: " + e.getMessage());
                } finally {
                    // In finally, so the connection ends whether the read succeeded or threw.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
