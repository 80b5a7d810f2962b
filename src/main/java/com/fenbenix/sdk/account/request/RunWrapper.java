package com.fenbenix.sdk.account.request;

import com.fenbenix.sdk.account.base.utils.LogUtils;

/** Keeps an error in a request from ending its thread silently: it is logged. */
public class RunWrapper implements Runnable {
    private final Runnable runnable;

    public RunWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            LogUtils.w("request failed", t);
        }
    }
}
