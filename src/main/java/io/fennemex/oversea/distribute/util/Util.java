/*
 * Static helpers for null checks, click debouncing, hex text, screen sizes and device identifiers.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.net.NetworkInterface;

public class Util {

    /**
     * One shared time for all callers, so a tap on one control counts against a tap on another.
     */
    private static long sLastClickTime;

    private Util() {
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    /**
     * True when the previous click was less than interval ms ago; every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // The first call ever gives false. With interval 500, calls at 1000 and 1300 give 300 <
        // 500, so true.
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < interval;
        // Updated even when the click is fast, so taps 400 ms apart keep counting as fast.
        sLastClickTime = now;
        return fast;
    }

    /**
     * Uppercase, two digits a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns a signed byte into 0–255, so -1 prints as "FF".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The real size includes system bars, unlike the display-metrics width and height below.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * The wlan0 hardware address, or "" where the system hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // Either no wlan0 interface or no readable address leads to "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Colon-separated: bytes 0x0A, 0x1B give "0A:1B".
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null without the phone permission or a phone.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The catch below turns a refused call, such as a missing phone permission, into null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
