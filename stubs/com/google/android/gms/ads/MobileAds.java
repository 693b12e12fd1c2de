// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt): initialize has
// nothing to set up, and the rewarded video instance is one shared object kept in
// zzabe.zzcjq, made anew when that field has been cleared.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.internal.ads.zzabe;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (zzabe.zzcjq == null) {
            zzabe.zzcjq = new RewardedVideoAd(context);
        }
        return zzabe.zzcjq;
    }
}
