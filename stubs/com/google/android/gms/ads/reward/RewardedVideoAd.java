// Stand-in for Google Mobile Ads' RewardedVideoAd (the ad service is not rebuilt): a load fills;
// a show of the loaded video opens, starts, rewards, completes and closes it. Each event is
// posted to the main looper, to the listener set at that time. Nothing plays, so pause and
// resume have nothing to hold. A destroyed ad fails every later load (internal error, 0).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String userId;
    private String customData;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getMediationAdapterClassName() {
        return getClass().getName();
    }

    public void loadAd(String adUnitId, AdRequest request) {
        main.post(() -> {
            if (destroyed) {
                listener.onRewardedVideoAdFailedToLoad(0);
                return;
            }
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        final RewardedVideoAdListener l = listener;
        main.post(l::onRewardedVideoAdOpened);
        main.post(l::onRewardedVideoStarted);
        main.post(() -> l.onRewarded(new RewardItem() {
        }));
        main.post(l::onRewardedVideoCompleted);
        main.post(l::onRewardedVideoAdClosed);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        loaded = false;
        destroyed = true;
    }
}
