/*
 * Contract for a customer service plugin: the game sets role details, opens the service screen,
 * and hears of new messages through a registered callback.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import java.util.Map;

public interface ICustomerService extends IPlugin {

    void setRoleInfo(Map<String, String> params);

    void show(Activity activity, Map<String, String> extra);

    void setOnNewMessageCallback(OnNewMessageCallback onNewMessageCallback);

    interface OnNewMessageCallback {
        void onNewMessage(boolean hasNew, Object extra);
    }
}
