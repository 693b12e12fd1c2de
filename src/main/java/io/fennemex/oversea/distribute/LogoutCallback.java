/*
 * Callback for logout, reporting success, failure with code, or cancel.
 */
package io.fennemex.oversea.distribute;

public interface LogoutCallback {

    void onLogoutSuccess();

    void onLogoutFailure(int code, String msg);

    void onLogoutCancel();
}
