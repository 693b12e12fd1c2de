/*
 * Callback for unlinking a platform account, reporting success, failure or cancel for that
 * platform.
 */
package io.fennemex.oversea.distribute;

public interface UnbindCallback {

    void onUnbindSuccess(int platform, FennemexUser user);

    void onUnbindFailure(int platform, int code, String msg);

    void onUnbindCancel(int platform);
}
