/*
 * A process-wide single instance around the "fennemex_sdk" preferences file, which DeviceUUIDUtil
 * also uses. It holds int values and objects stored as Gson JSON; a reader needs a Type that
 * matches the saved shape, for example a TypeToken type for a generic list.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The SDK's preferences; objects are kept as their Gson JSON.
 */
public class PrefUtil {

    private static PrefUtil sInstance;
    private final SharedPreferences sp;

    private PrefUtil(Context context) {
        sp = context.getSharedPreferences("fennemex_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtil getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the single instance never holds an activity.
            sInstance = new PrefUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public void saveObject(String key, Object value) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // value.
        sp.edit().putString(key, new Gson().toJson(value)).apply();
    }

    /**
     * The object saved under key, or null when none is.
     */
    public <T> T getObject(String key, Type type) {
        // A missing key gives a null string, and Gson returns null for null input.
        return new Gson().fromJson(sp.getString(key, null), type);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
