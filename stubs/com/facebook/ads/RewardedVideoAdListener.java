// Stand-in for Facebook Audience Network's RewardedVideoAdListener (the ad service is not
// rebuilt): a rewarded video's events.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
