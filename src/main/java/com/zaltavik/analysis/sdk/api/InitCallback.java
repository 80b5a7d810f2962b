package com.zaltavik.analysis.sdk.api;

/** The hooks an init runs: work once the user id is known, and the init result. */
public interface InitCallback {
    void doBackgroundOnInting(String referrer, String userId);

    boolean isApkPromotion();

    void doSomethingAfterInit(boolean initSuccess, String message);
}
