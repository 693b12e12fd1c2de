/*
 * Callback for exit, reporting success, failure with code, or cancel.
 */
package io.fennemex.oversea.distribute;

public interface ExitCallback {

    void onExitSuccess();

    void onExitFailure(int code, String msg);

    void onExitCancel();
}
