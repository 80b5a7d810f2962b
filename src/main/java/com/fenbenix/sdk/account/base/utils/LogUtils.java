/*
 * Static logging helpers; cpLogE writes messages to the Android error log under the fixed tag
 * below.
 */
package com.fenbenix.sdk.account.base.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "AccountLoginSdk";
    public static void i(String msg){
    }

    public static void cpLogE(String msg){
        Log.e(TAG,msg);
    }

    public static void w(String msg , Throwable thr){
    }
}
