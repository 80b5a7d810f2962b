// Stand-in for the mediation host's logger.
package com.openup.common.tool;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "MsSdk";

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void cpLogI(String msg) { Log.i(TAG, msg); }
}
