/*
 * Forwards open-id lookups and event logging straight to ALYAnalysis, with no checks of its own.
 * ALYUtil calls it only after confirming ALYAnalysis can be loaded.
 */
package com.fenbenix.sdk.account.analysis;

import android.content.Context;

import com.zaltavik.sdk.ALYAnalysis;

import java.util.Map;

final class ALYImpl {

    public static String getOpenId(Context context) {
        return ALYAnalysis.getOpenId(context);
    }

    public static void logEvent(String event_id) {
        ALYAnalysis.log(event_id);
    }

    public static void logEvent(String event_id, String value) {
        ALYAnalysis.log(event_id, value);
    }

    public static void logEvent(String event_id, Map<String, String> value) {
        ALYAnalysis.log(event_id, value);
    }
}
