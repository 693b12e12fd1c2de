/*
 * Package information and store-page helpers that fall back quietly when the platform call fails.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SystemUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package gives version 0, which callers then send as the version header.
            return 0;
        }
    }

    /**
     * Opens the app's page in the store app; without a store app nothing opens.
     */
    public static void launchAppDetail(Context context, String appPkg) {
        try {
            // Uses the market scheme, so only an app that handles it can open the page; a missing
            // one throws and is caught below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            // Needed because the Context may not be an Activity, and starting an Activity from one
            // without a task fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
