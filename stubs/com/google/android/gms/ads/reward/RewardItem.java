// Stand-in for Google Mobile Ads' RewardItem (the ad service is not rebuilt): the reward that a
// watched rewarded video earns.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
