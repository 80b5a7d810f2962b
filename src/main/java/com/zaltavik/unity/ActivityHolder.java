/*
 * Keeps a weakly held reference to the Activity the Unity bridge works against, and offers a
 * reflective way to find a foreground Activity when none is stored. Subclasses store an Activity
 * with setCurrentActivity and read it back with getActivity. getCurrentActivity walks the activity
 * records held by the class named in SettingsChecker.activityThreadClass and returns the first
 * record whose paused flag is false. The two logging helpers send every message under the shared
 * TAG.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.util.Log;

import app.strings.SettingsChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ActivityHolder {


    protected static final String TAG = "UPProxy ===>";

    /**
     * Joins action and msg with no separator, so callers must supply their own spacing.
     */
    protected static void logInfo(String action, String msg) {
        Log.i(TAG, action + msg);
    }

    protected static void logError(String action, String msg) {
        Log.e(TAG , action + msg);
    }


    /**
     * 使用弱引用 Activity
     */
    private static WeakReference<Activity> activityRef = null;


    /**
     * A null argument leaves the stored reference untouched, so a failed lookup never erases an
     * Activity found earlier. The old reference is cleared before it is replaced.
     */
    protected static void setCurrentActivity(Activity ac) {

        if (ac == null) {
            return;
        }

        if (activityRef != null) {
            activityRef.clear();
        }

        activityRef = new WeakReference<Activity>(ac);
    }

    /**
     * Returns null when nothing was stored and also when the stored Activity has been garbage
     * collected, because the reference is weak.
     */
    protected static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }


    /**
     * 利用反射获取前台Activity
     *
     * @return Activity
     */
    public static Activity getCurrentActivity() {
        // The static method named by currentActivityThreadMethod is invoked with a null receiver
        // to get the thread object. That object's field named by activitiesField holds a map of
        // activity records.
        try {
            Class activityThreadClass = Class.forName(SettingsChecker.activityThreadClass);
            Object activityThread = activityThreadClass.getMethod(SettingsChecker.currentActivityThreadMethod).invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(SettingsChecker.activitiesField);
            activitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            // Records are checked in the map's own iteration order, so when several are unpaused
            // the first one met is returned. A record that lacks a 'paused' or 'activity' field
            // throws and ends the search with null.
            for (Object activityRecord : activities.values()) {

                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);

                    //返回activity
                    return activity;
                }

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no record is unpaused, or when any reflective step throws.
        return null;
    }


}
