package com.fenbenix.sdk.account.utils;

/** Checks for the analytics SDK the account SDK reports through. */
public class AASUtils {
    private static final String ANALYSIS_CLASS = "com.zaltavik.sdk.ALYAnalysis";

    public static boolean analysisNewExists() {
        try {
            Class.forName(ANALYSIS_CLASS);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
