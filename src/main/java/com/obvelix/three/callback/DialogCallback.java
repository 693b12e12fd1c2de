/*
 * Actions DialogManager reports from its dialogs; BridgeManager implements them as login, register
 * and update handling.
 */
package com.obvelix.three.callback;

public interface DialogCallback {
    void clickVTLogin();

    void clickUserLogin(String account, String password);

    void clickRegister(String account, String password);

    void clickChange();

    void cancelUpdate();
}
