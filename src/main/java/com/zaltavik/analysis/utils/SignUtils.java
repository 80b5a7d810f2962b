package com.zaltavik.analysis.utils;

import java.util.Map;

public class SignUtils {
    /** The text that is hashed for a signature: key=value pairs joined by '&', in the map's order. */
    public static String signParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }
}
