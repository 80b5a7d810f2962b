package com.fenbenix.sdk.account.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fenbenix.sdk.account.business.LoginCenter;

/** Shows the SDK's screens in the orientation the game was in when it opened them. */
public class DisplayUtil {
    public static void setDefaultDisplay(Activity activity) {
        activity.setRequestedOrientation(LoginCenter.isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
