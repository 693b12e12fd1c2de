package io.fennemex.oversea.distribute.util;

import android.content.Context;

import io.fennemex.oversea.distribute.data.ClientInternationalTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts by key: the server's pairs (init reply) first, then the app's string resource
 * of that name, else the key itself.
 */
public class StringResUtil {

    private static Context sContext;
    private static final Map<String, String> sServerPairs = new HashMap<>();

    private StringResUtil() {
    }

    /**
     * Drops the server's pairs of an earlier init.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sServerPairs.clear();
    }

    public static void init(Context context, ClientInternationalTO internationalTO) {
        sContext = context.getApplicationContext();
        if (internationalTO.getPairs() != null) {
            for (ClientInternationalTO.Pair pair : internationalTO.getPairs()) {
                sServerPairs.put(pair.getKey(), pair.getValue());
            }
        }
    }

    public static String get(String key) {
        String value = sServerPairs.get(key);
        if (value != null) {
            return value;
        }
        if (sContext != null) {
            int id = sContext.getResources().getIdentifier(key, "string", sContext.getPackageName());
            if (id != 0) {
                return sContext.getString(id);
            }
        }
        return key;
    }
}
