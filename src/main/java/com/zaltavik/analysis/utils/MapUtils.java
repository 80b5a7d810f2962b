package com.zaltavik.analysis.utils;

import org.json.JSONObject;

import java.util.Map;

public class MapUtils {
    /** The map as a JSON object; nested maps and lists become JSON too. */
    public static String toJsonString(Map<String, ?> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }
}
