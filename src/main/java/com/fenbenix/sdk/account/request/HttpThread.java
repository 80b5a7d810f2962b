/*
 * Runs account requests on one shared cached thread pool, which starts threads as needed and
 * reuses idle ones.
 */
package com.fenbenix.sdk.account.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads account requests run on. */
public class HttpThread {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
