package com.zaltavik.analysis.utils.codec;

import com.zaltavik.analysis.utils.DeviceUtils;

/** Keyed encoding of install values: MD5 of the value with the key. */
public class ValueEncoder {
    public static String encode(String value, String key) {
        try {
            return DeviceUtils.md5Hex(value + key);
        } catch (Exception e) {
            return "";
        }
    }
}
