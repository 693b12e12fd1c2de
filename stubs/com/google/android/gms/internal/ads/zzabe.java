// Stand-in for Google Mobile Ads' internal holder of the shared rewarded video instance (the ad
// service is not rebuilt): MobileAds keeps the instance in zzcjq and makes a new one once it is
// cleared.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class zzabe {
    public static RewardedVideoAd zzcjq;
}
