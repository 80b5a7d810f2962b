/*
 * Drives periodic duration heartbeats with a single-thread ScheduledExecutorService. onResume
 * stores resumeTime and starts a task that calls LogTA02(true) 5 seconds later and then every
 * interval seconds. onPause calls LogTA02(false) once when getIntervalTime() exceeds 1, then shuts
 * the executor down so the next onResume builds a new one.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.AnalysisLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DurationSEServiceImpl extends AbsDuration {

    private ScheduledExecutorService executorService;

    @Override
    public void onPause() {
        if (getIntervalTime() > 1) {
            //记录事件
            LogTA02(false);
        }
        cancelSchedule();
    }

    @Override
    public void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
        // With 300 seconds, heartbeats run at about 5, 305 and 605 seconds after resume.
        startSchedule(300);
    }

    @Override
    public void startSchedule(int interval) {
        // A new executor is created only when none exists; each call schedules one more periodic
        // task on it.
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                LogTA02(true);
            }
        };

        executorService.scheduleAtFixedRate(r, 5, interval, TimeUnit.SECONDS);
    }

    @Override
    public void cancelSchedule() {
        try {
            if (executorService != null) {
                // shutdownNow stops the periodic task. Nulling the field matters because a
                // shut-down executor rejects new tasks, so onResume must create a fresh one.
                executorService.shutdownNow();
                executorService = null;
            } else {
                // Reached when cancelSchedule runs with no executor, such as onPause before any
                // onResume.
                AnalysisLogger.log("inner error : executorService  inconrrect,is null");
            }
        } catch (Throwable e) {
            AnalysisLogger.log("inner error :cancelSchedule has error: " + e.getMessage());
        }

    }


}
