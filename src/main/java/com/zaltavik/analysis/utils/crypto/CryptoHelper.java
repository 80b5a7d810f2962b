package com.zaltavik.analysis.utils.crypto;

import com.zaltavik.analysis.utils.codec.StringCodec;

/** Wraps the device parameters of the user-id request for transport. */
public class CryptoHelper {
    public static String encrypt(String data) {
        return StringCodec.encode(data);
    }
}
