/*
 * Events BridgeManager receives as the listener it hands to NetManager: errors it forwards to
 * uploadError, register and login outcomes, a ban, and an update prompt.
 */
package com.obvelix.three.callback;

import com.obvelix.three.net.bean.NetResultBean;

public interface NetCallback {
    void onException(String content, int type, int errorCode);

    void registerSuccess(String account, String password);

    void registerFail(String msg);

    void onLoginSuccess(int type, NetResultBean bean, String name);

    void onLoginFail(int type, String msg);

    void onBan();

    void needUpdate(boolean showUpdate, boolean compulsory, String downloadLink);
}
