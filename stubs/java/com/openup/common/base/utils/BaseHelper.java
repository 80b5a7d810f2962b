// Stand-in for the mediation host's helper that probes for optional SDKs by class name.
package com.openup.common.base.utils;

public class BaseHelper {
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
