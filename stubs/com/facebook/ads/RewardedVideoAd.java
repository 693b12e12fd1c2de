// Stand-in for Facebook Audience Network's RewardedVideoAd (the ad service is not rebuilt): a
// load fills; a show of the loaded video logs its impression, completes and closes it. Events
// are posted to the main looper; a loaded video does not go out of date here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private RewardData rewardData;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setRewardData(RewardData rewardData) {
        this.rewardData = rewardData;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        loaded = false;
        final RewardedVideoAdListener l = listener;
        main.post(() -> l.onLoggingImpression(this));
        main.post(l::onRewardedVideoCompleted);
        main.post(l::onRewardedVideoClosed);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
