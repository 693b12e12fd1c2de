package io.fennemex.oversea.distribute;

/**
 * Rewarded ads. code 200 is success (see data.StatusCode).
 */
public interface AdCallback {

    void onAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId);

    void onAdShowCompleted(int code, String msg, String fxAdUnitId, String fxOrderId);
}
