package com.selvebex.parenttracker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes string values in the application's default shared preferences.
 */
public final class SharedPreferencesUtil {

    private SharedPreferencesUtil() {
    }

    /**
     * Returns the stored value of the given key, or null when nothing was stored under it.
     */
    public static String getString(Context context, String key) {
        // The null default lets callers tell "never stored" apart from "". A value of another type
        // stored under the key makes getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Stores the value under the given key. The value is visible to readers at once; it reaches
     * the disk in the background (apply).
     */
    public static void putString(Context context, String key, String value) {
        // Storing null removes the entry, so a later getString answers null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
