package com.zaltavik.analysis.utils;

import android.content.Context;

import com.zaltavik.analysis.utils.prefs.PrefsHelper;

/** Start-up work that init runs off the main thread. */
public class TaskRunner {
    /** Opens the preferences and makes the open id, so that requests find both ready. */
    public static void runPending(Context context) {
        if (context == null) return;
        if (!PrefsHelper.isInitialized()) {
            PrefsHelper.init(context);
        }
        DeviceUtils.getOpenId();
    }
}
