/*
 * Wraps the optional ALYAnalysis library: each public method first checks, through Class.forName,
 * whether that class can be loaded, then delegates to ALYImpl. The result of that check is cached
 * in a static field, so the lookup runs once per process. When the library is absent, logging
 * calls do nothing and getOpenId returns null.
 */
package com.fenbenix.sdk.account.analysis;

import com.fenbenix.sdk.account.business.LoginCenter;

import java.util.Map;

public class ALYUtil {
    private static final String CLASS_ALY = "com.zaltavik.sdk.ALYAnalysis";

    /**
     * Tri-state cache: -1 means not yet checked, 1 means the class loaded, 0 means it was not
     * found.
     */
    private static int exist = -1;

    // Checks once whether the analytics SDK is on the classpath and caches the result
    private static boolean hasAlyClass() {
        if (exist < 0) {
            try {
                Class.forName(CLASS_ALY);
                exist = 1;
            } catch (ClassNotFoundException e) {
                // Printed only on the first failed check, since the cached 0 stops later lookups.
                e.printStackTrace();
                exist = 0;
            }
        }
        return exist == 1;
    }

    public static String getOpenId() {
        if (hasAlyClass()) {
            // Needs LoginCenter to already hold a context when the library is present.
            return ALYImpl.getOpenId(LoginCenter.getContext());
        }

        // Callers must handle null here, which is what they get whenever the library is missing.
        return null;
    }

    public static void log(String event_id) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event_id);
        }
    }

    public static void log(String event_id, String value) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event_id, value);
        }
    }

    public static void log(String event_id, Map<String, String> value) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event_id, value);
        }
    }
}
