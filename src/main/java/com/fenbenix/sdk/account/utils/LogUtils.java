package com.fenbenix.sdk.account.utils;

/**
 * Both methods discard their arguments, so calls here produce no output.
 */
public class LogUtils {
    private static final String TAG = "aasdkunity ==>";

    public static void i(String msg){
        // logging is disabled
    }

    public static void w(String errMsg, Throwable throwable){
        // logging is disabled
    }
}
