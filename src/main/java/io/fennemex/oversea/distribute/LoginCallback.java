/*
 * Callback for login, giving the user on success, or a cancel or a failure code.
 */
package io.fennemex.oversea.distribute;

public interface LoginCallback {

    void onLoginSuccess(FennemexUser user);

    void onLoginCancel();

    void onLoginFailure(int code, String msg);
}
