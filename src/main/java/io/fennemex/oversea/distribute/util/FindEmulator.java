/*
 * Guesses from Build constants alone whether the device is an emulator; the context is not read,
 * and any one matching value is enough.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.os.Build;

public class FindEmulator {

    private FindEmulator() {
    }

    /**
     * Judged from the build properties that the stock emulator images report.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
