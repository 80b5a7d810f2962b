/*
 * Runs tasks either on the main thread or on one shared background HandlerThread. The work thread
 * is created on first use and then reused for every later post and removal.
 */
package com.fenbenix.sdk.account.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The main thread and one work thread of the SDK. */
public class ThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Handler work;

    /**
     * Synchronized on the class, so concurrent first calls create only one thread. Nothing in this
     * class quits the thread.
     */
    private static synchronized Handler work() {
        if (work == null) {
            HandlerThread thread = new HandlerThread("aas_work");
            thread.start();
            work = new Handler(thread.getLooper());
        }
        return work;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs inline and finishes before this returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        work().postDelayed(runnable, delayMillis);
    }

    /**
     * Only removes pending posts of this same Runnable instance that have not started yet.
     */
    public static void removeOnWorkThread(Runnable runnable) {
        work().removeCallbacks(runnable);
    }
}
