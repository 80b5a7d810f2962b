package com.zaltavik.analysis.utils.codec;

import com.zaltavik.analysis.utils.DeviceUtils;

/** Keyed encoding of install values: MD5 of the key followed by the value. */
public class ValueEncoder {
    public static String encode(String key, String value) {
        try {
            return DeviceUtils.md5Hex(key + value);
        } catch (Exception e) {
            return "";
        }
    }
}
