// Stand-in for Facebook Audience Network's AdView (the ad service is not rebuilt): a banner
// whose load fills it as a plain coloured box; its impression is logged when it reaches the
// window. Events are posted to the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener != null) {
                setBackgroundColor(0xFF42B72A);
                listener.onAdLoaded(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            final AdListener l = listener;
            main.post(() -> l.onLoggingImpression(this));
        }
    }

    public void destroy() {
        listener = null;
    }
}
