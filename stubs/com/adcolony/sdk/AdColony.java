// Stand-in for AdColony's SDK entry point (the ad service, mediated through Google Mobile Ads,
// is not rebuilt): reports its version.
package com.adcolony.sdk;

public class AdColony {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
