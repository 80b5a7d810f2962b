/*
 * Writes analytics log lines under one tag: log, debug and logDebug print only while
 * ALYSDKConstant.DEBUG_LOG_ENABLED is set, while info, warning and error lines always print. Every
 * message goes through String.valueOf, so null prints as "null".
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

/** The analytics SDK's log; debug lines show only while debug logging is on. */
public class AnalysisLogger {
    private static final String TAG = "ALYAnalysis";

    public static void log(String msg) {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED) Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void logDebug(String msg) {
        log(msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {
        warn(msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
