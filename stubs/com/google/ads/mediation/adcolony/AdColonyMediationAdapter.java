// Stand-in for the AdColony adapter of Google Mobile Ads mediation (the ad service is not
// rebuilt): holds the one set of AdColony options that the app fills before MobileAds starts.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {
    private static final AdColonyAppOptions APP_OPTIONS = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return APP_OPTIONS;
    }
}
