/*
 * Reads and writes typed values in the application's default SharedPreferences, which it looks up
 * again on every call through the application instance. Writes go through an editor and use
 * apply(), so the new value is visible in memory straight away and is saved to disk in the
 * background. SystemStateManager keeps the shift state here under the key "shift_state".
 */
package com.belrolio.logistics.operations;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrolio.logistics.ShaleApplication;

public class PrefsStore {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance());
    }

    public static void removePref(String key) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        // apply() does not report failure and returns before the disk write finishes. Code that
        // needs the value can still read it back at once.
        editor.remove(key).apply();
    }

    public static void clearPrefs() {
        final SharedPreferences.Editor editor = getPrefs().edit();
        // This also removes "shift_state", so SystemStateManager then reads the state as
        // OFF_SHIFT_OFF_ROUTE.
        editor.clear().apply();
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        // As with the other getters, this returns the default only when the key is missing. A key
        // stored under another type makes SharedPreferences throw ClassCastException.
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static int getIntPref(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long getLongPref(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static String getStringPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putBooleanPref(String key, boolean value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putIntPref(String key, int value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPref(String key, long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(String key, String value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
