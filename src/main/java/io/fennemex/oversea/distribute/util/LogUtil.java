/*
 * Wraps android.util.Log with a static switch that checkDebug sets from the app's debuggable flag.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * d and i print only in a debuggable build (checkDebug); e always prints.
 */
public class LogUtil {

    /**
     * False until checkDebug runs, so d and i stay silent before then.
     */
    private static boolean sDebug = false;

    private LogUtil() {
    }

    public static void checkDebug(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
