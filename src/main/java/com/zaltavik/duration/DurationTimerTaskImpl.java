/*
 * Provides the same resume and pause heartbeat as the executor version, but uses one
 * java.util.Timer that lasts as long as the singleton. Each startSchedule cancels the current
 * HeartbeatTask and schedules a new one, so startSchedule leaves one heartbeat on the timer.
 * cancelSchedule cancels that task and purges the queue, and leaves the Timer thread running for
 * the next resume.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.AnalysisLogger;

import java.util.Timer;
import java.util.TimerTask;

public class DurationTimerTaskImpl extends AbsDuration {

    /**
     * The task scheduled last; null after cancelSchedule and before the first startSchedule.
     */
    TimerTask curTimeTask;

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
        startSchedule(300);
    }

    /**
     * Never cancelled here, only its tasks are; a cancelled Timer could not schedule again on the
     * next resume.
     */
    private Timer timer = new Timer();


    class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            LogTA02(true);
        }
    }


    @Override
    public void startSchedule(int interval) {

        if (curTimeTask != null) {
            curTimeTask.cancel();
        }
        // Removes cancelled tasks from the timer queue so they do not build up across resumes.
        timer.purge();
        curTimeTask = new HeartbeatTask();
        // The interval is in seconds and Timer takes milliseconds, so 300 becomes 300000. The
        // first report comes after 5 seconds.
        timer.scheduleAtFixedRate(curTimeTask, 5 * 1000, interval * 1000);
    }


    @Override
    public void cancelSchedule() {
        try {
            // When no task was ever scheduled, this throws NullPointerException, which is caught
            // and logged; finally then skips the purge.
            curTimeTask.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
            AnalysisLogger.log("inner error :cancelSchedule has error: " + e.getMessage());
        } finally {
            if (curTimeTask != null) {
                curTimeTask = null;
                timer.purge();
            }

        }
    }

    /*************************************单例********************************************************/

    private static class Holder {
        /**
         * Created when Holder is first loaded, on the first getInstance call; JVM class
         * initialization makes this happen once.
         */
        private final static DurationTimerTaskImpl sInstance = new DurationTimerTaskImpl();
    }

    private DurationTimerTaskImpl() {
    }

    public static DurationTimerTaskImpl getInstance() {
        return Holder.sInstance;
    }

}
