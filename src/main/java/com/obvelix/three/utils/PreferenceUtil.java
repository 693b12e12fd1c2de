/*
 * Reads and writes strings in one private SharedPreferences file, with each call fetching the file
 * from the given Context.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bridge's saved values (Constant's preference keys); a missing value reads as "".
 */
public class PreferenceUtil {
    /**
     * Every key lives in this single file, so keys must not clash with others stored here.
     */
    private static final String NAME = "obvelix_three";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    /**
     * apply returns at once and writes to disk later; a read right after already sees the new
     * value.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
