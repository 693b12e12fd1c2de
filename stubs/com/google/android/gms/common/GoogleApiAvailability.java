// Stand-in for Google Play services' GoogleApiAvailability (not rebuilt): the stand-in services
// are always available; an error it is asked to show is logged.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {

    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public void showErrorNotification(Context context, ConnectionResult result) {
        Log.w(TAG, "Google Play services error " + result.getErrorCode());
    }

    /** No dialog is shown: false. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        Log.w(TAG, "Google Play services error " + errorCode);
        return false;
    }
}
