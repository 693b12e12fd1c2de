/*
 * Callback for linking a platform account, reporting success, failure or cancel for that platform.
 */
package io.fennemex.oversea.distribute;

public interface BindCallback {

    void onBindSuccess(int platform, FennemexUser user);

    void onBindFailure(int platform, int code, String msg);

    void onBindCancel(int platform);
}
