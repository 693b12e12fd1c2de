package io.fennemex.oversea.distribute;

/**
 * Obtained through FennemexSdk.getPayCallback, so each call is logged first.
 */
public interface PayCallback {

    /**
     * 支付成功。
     */
    void onPaySuccess(String data);

    /**
     * 支付失败。
     */
    void onPayFailure(int code, String msg);

    /**
     * 用户取消支付。
     */
    void onPayCancel();
}
