/*
 * Reads and writes strings and booleans in one private preference file, which each call opens
 * again by name.
 */
package com.velvalin.acommon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's default preference file, so they outlive a restart.
 */
public final class SharedPreferenceUtil {

    private SharedPreferenceUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        // packageName + "_preferences" is the name PreferenceManager.getDefaultSharedPreferences
        // uses, so these values are the same ones it sees.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getSharedPreString(Context context, String key) {
        // Null when the key has never been saved.
        return preferences(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void saveSharedPreString(Context context, String key, String value) {
        // commit writes synchronously, so the calling thread waits until the file is written.
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getSharedPreBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void saveSharedPreBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
