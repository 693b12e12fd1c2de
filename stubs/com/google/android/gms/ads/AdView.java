// Stand-in for Google Mobile Ads' AdView (the ad service is not rebuilt): a banner whose load
// fills it as a plain coloured box (the loaded event posted to the main looper); a loaded banner
// refreshes, loading again, each minute, and destroy empties it for good.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                setBackgroundColor(0xFF1A73E8);
                listener.onAdLoaded();
                new Handler(Looper.getMainLooper()).postDelayed(() -> loadAd(request), 60_000);
            }
        });
    }

    public void destroy() {
        listener = null;
        setBackground(null);
    }
}
