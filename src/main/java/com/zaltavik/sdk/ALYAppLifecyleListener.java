package com.zaltavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.duration.DurationReport;

/**
 * app是否显示在前台：
 * 采用计数法，判断onActivityStarted 和onActivityStopped 执行次数
 */

public class ALYAppLifecyleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Both fields are static, so every listener instance shares one count and one foreground
     * state.
     */
    private static boolean isBackground = true;
    private static int countActivity = 0;

    @Override
    public void onActivityStopped(Activity activity) {

        // The app counts as gone to the background only when the count reaches zero or below. The
        // flag keeps extra stops from reporting twice.
        if (--countActivity <= 0 && !isBackground) {
            AnalysisLogger.log("onActivityStopped: 应用不活跃" + activity.getClass().getName());
            isBackground = true;
            DurationReport.onAppPause();
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Only the first started activity, with the count going from 0 to 1, reports the app as
        // active.
        if (++countActivity == 1 && isBackground) {
            AnalysisLogger.log("onActivityStarted: 应用活跃" + activity.getClass().getName());
            isBackground = false;
            DurationReport.onAppResume();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
