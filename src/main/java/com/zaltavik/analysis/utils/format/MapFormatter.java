/*
 * Uses the map's own toString; a null map yields "null".
 */
package com.zaltavik.analysis.utils.format;

import java.util.Map;

/** Map-to-string for request logs. */
public class MapFormatter {
    public static String format(Map<?, ?> map) {
        return String.valueOf(map);
    }
}
