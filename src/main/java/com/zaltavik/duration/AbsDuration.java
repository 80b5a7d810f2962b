package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.sdk.api.AnalyticsApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long the app is in the foreground: from a resume, a heartbeat every interval and
 * a last report at the pause each log the seconds since the previous report as a TA02 event.
 */
public abstract class AbsDuration {
    static final String EVENT_KEY = "TA02";

    /** When the current stretch began, on the elapsed-realtime clock. */
    protected long resumeTime;

    public abstract void onPause();

    public abstract void onResume();

    public abstract void startSchedule(int interval);

    public abstract void cancelSchedule();

    /** Seconds since resumeTime. */
    protected long getIntervalTime() {
        return (SystemClock.elapsedRealtime() - resumeTime) / 1000;
    }

    /** Logs the stretch since the last report; heartbeat tells a timer report from the pause. */
    protected void LogTA02(boolean heartbeat) {
        Map<String, String> params = new HashMap<>(DurationReport.params);
        params.put("duration", String.valueOf(getIntervalTime()));
        params.put("heartbeat", heartbeat ? "1" : "0");
        resumeTime = SystemClock.elapsedRealtime();
        AnalyticsApi.logEventWithMap(EVENT_KEY, params);
    }
}
