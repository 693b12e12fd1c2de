/*
 * Callback for role submission, reporting success or failure with code and message.
 */
package io.fennemex.oversea.distribute;

public interface SubmitRoleCallback {

    void onSubmitSuccess();

    void onSubmitFailure(int code, String msg);
}
