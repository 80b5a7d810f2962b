package com.zaltavik.zflog;

import com.zaltavik.ext.ZFReporterOuterListener;

import java.util.HashMap;
import java.util.Map;

import app.report.ReportManager;

/**
 * Sends a signed log (a purchase, for one) to the report server through ReportManager: key is the
 * player, value the original data and log its signature; server names the game server.
 */
public class ZFLogReport {

    public static void setOuterListener(ZFReporterOuterListener listener) {
        ReportManager.getInstance().setOuterListener(listener);
    }

    public static void setReportListener(ZFReportListener listener) {
        ReportManager.getInstance().setReportListener(listener);
    }

    public static boolean logReport(String key, String value, String log) {
        return ReportManager.getInstance().logReport(value, log, key, "", null);
    }

    public static boolean logReportWithExtraMap(String key, String value, String log, Map<String, String> extraMap) {
        return ReportManager.getInstance().logReport(value, log, key, "", toHashMap(extraMap));
    }

    public static boolean logReportWithServer(String key, String value, String log, String server) {
        return ReportManager.getInstance().logReport(value, log, key, server, null);
    }

    public static boolean logReportWithServerAndExtraMap(String key, String value, String log, String server, Map<String, String> extraMap) {
        return ReportManager.getInstance().logReport(value, log, key, server, toHashMap(extraMap));
    }

    private static HashMap<String, String> toHashMap(Map<String, String> map) {
        return map == null ? null : new HashMap<>(map);
    }
}
