package com.zaltavik.analysis.utils.common;

import com.zaltavik.analysis.utils.format.MapFormatter;

import java.util.Map;

/** Map-to-string for request logs (see MapFormatter). */
public class RequestCallback {
    public static String mapToString(Map<?, ?> map) {
        return MapFormatter.format(map);
    }

    public static String formatParams(Map<?, ?> map) {
        return MapFormatter.format(map);
    }

    public static String toLogString(Map<?, ?> map) {
        return MapFormatter.format(map);
    }
}
