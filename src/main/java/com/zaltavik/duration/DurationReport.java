package com.zaltavik.duration;

import java.util.HashMap;
import java.util.Map;

/** Starts and stops the foreground-time measure as the app comes and goes. */
public class DurationReport {
    static final Map<String, String> params = new HashMap<>();

    private static AbsDuration duration() {
        return DurationTimerTaskImpl.getInstance();
    }

    public static void onAppResume() {
        duration().onResume();
    }

    public static void onAppPause() {
        duration().onPause();
    }

    /** The app's identity for duration events when the game (Unity) reports them itself. */
    public static void initReport(String appKey, String channel, String zfAppId, String gaid) {
        params.put("appKey", appKey == null ? "" : appKey);
        params.put("channel", channel == null ? "" : channel);
        params.put("zfAppId", zfAppId == null ? "" : zfAppId);
        params.put("gaid", gaid == null ? "" : gaid);
    }

    /** Parameters every duration event carries. */
    public static void setParam(String country, String city, String storeId, String realChannel) {
        params.put("country", country == null ? "" : country);
        params.put("city", city == null ? "" : city);
        params.put("storeId", storeId == null ? "" : storeId);
        params.put("realChannel", realChannel == null ? "" : realChannel);
    }
}
