/*
 * Callback for banner ads: one load result, a show notice, and a close with its code and message.
 */
package io.fennemex.oversea.distribute;

public interface BannerAdCallback {

    void onBannerAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId);

    void onBannerAdShow(String fxAdUnitId, String fxOrderId);

    void onBannerAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId);
}
