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

    /** Parameters every duration event carries. */
    public static void setParam(String country, String city, String storeId, String realChannel) {
        params.put("country", country == null ? "" : country);
        params.put("city", city == null ? "" : city);
        params.put("storeId", storeId == null ? "" : storeId);
        params.put("realChannel", realChannel == null ? "" : realChannel);
    }
}
