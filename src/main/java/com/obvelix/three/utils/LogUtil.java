/*
 * Writes debug-level messages to Logcat under the given tag.
 */
package com.obvelix.three.utils;

import android.util.Log;

public class LogUtil {
    public static void logger(String tag, String msg) {
        Log.d(tag, msg);
    }
}
