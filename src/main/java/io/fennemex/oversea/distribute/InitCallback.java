/*
 * Callback for init, reporting success or failure with code and message.
 */
package io.fennemex.oversea.distribute;

public interface InitCallback {

    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
