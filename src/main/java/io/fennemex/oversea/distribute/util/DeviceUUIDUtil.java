/*
 * Gives a per-install identifier kept in the "fennemex_sdk" preferences, the same file PrefUtil
 * uses. It is synchronized so that two first callers cannot each create a different id.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDUtil {

    private DeviceUUIDUtil() {
    }

    /**
     * A random UUID made on first use and kept for this install.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fennemex_sdk", Context.MODE_PRIVATE);
        String uuid = sp.getString("dg_device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("dg_device_uuid", uuid).apply();
        }
        return uuid;
    }
}
