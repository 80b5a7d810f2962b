/*
 * Keeps one SharedPreferences file in a static field and wraps typed reads and writes around it.
 * Until init runs, each getter returns its default (false, 0, an empty string or the caller's
 * value) and each put drops the value without error. init names the file from a fixed prefix plus
 * a key that DeviceUtils derives from the context. Writes go through apply(), so a read right
 * after a put already sees the new value in memory while the disk write finishes later.
 * saveReferrer is the only method here that calls init itself when needed.
 */
package com.zaltavik.analysis.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.strings.SettingsChecker;
import com.zaltavik.analysis.utils.DeviceUtils;

public class PrefsHelper {
    /**
     * Null until init is called. Every accessor checks it, so calls made before init return
     * defaults or drop writes instead of throwing.
     */
    private static SharedPreferences prefs = null;

    /**
     * Returns false before init, so isReferrerStored also reports false then, even if the file on
     * disk holds the key.
     */
    public static boolean contains(String key) {
        if (!isInitialized()) {
            return false;
        }
        return prefs.contains(key);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static int getInt(String key) {
        if (!isInitialized()) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    public static long getLong(String key) {
        if (!isInitialized()) {
            return 0;
        }
        return prefs.getLong(key, 0);
    }

    public static String getString(String key) {
        if (!isInitialized()) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        if (!isInitialized()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        if (!isInitialized()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        if (!isInitialized()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        if (!isInitialized()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * Only tests whether init has run; it does not check which file was opened.
     */
    public static boolean isInitialized() {
        return prefs != null;
    }

    public static void init(final Context context) {
        // Mode 0 is Context.MODE_PRIVATE. A second call replaces the held instance with the file
        // for whatever name the context yields then.
        prefs = context.getSharedPreferences(SettingsChecker.PREFS_PREFIX + DeviceUtils.getPackageKey(context), 0);
    }

    public static void storeString(String key, String value){
        putString(key, value);
    }

    /**
     * The two-argument form is the one that returns the caller's default before init;
     * getBoolean(key) passes false.
     */
    public static boolean getBoolean(String key, boolean def) {
        if (!isInitialized()) {
            return def;
        }
        return prefs.getBoolean(key, def);
    }

    /** True once the install referrer has been stored. */
    public static boolean isReferrerStored() {
        return contains(SettingsChecker.REFERRER_STORE_KEY);
    }

    /** Stores the install referrer that init received. */
    public static void saveReferrer(Context context) {
        // Unlike the put methods, this initializes on demand, so the referrer is not lost when
        // nothing has called init yet.
        if (!isInitialized()) {
            init(context);
        }
        String referrer = app.analysis.core.AnalysisController.getInstance().getUserIdInfo().referrer;
        // A null referrer is stored as an empty string, so the key still exists afterwards and
        // isReferrerStored returns true.
        putString(SettingsChecker.REFERRER_STORE_KEY, referrer == null ? "" : referrer);
    }

    public static void setFlag(String key, String value) {
        // Same as putString and storeString; no separate flag storage exists.
        putString(key, value);
    }
}
