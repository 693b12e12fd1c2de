/*
 * Callback for interstitial ads: one load result, a show notice, and a close with its code and
 * message.
 */
package io.fennemex.oversea.distribute;

public interface InterstitialAdCallback {

    void onInterAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId);

    void onInterAdShow(String fxAdUnitId, String fxOrderId);

    void onInterAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId);
}
