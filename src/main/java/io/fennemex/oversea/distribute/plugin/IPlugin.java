/*
 * Base contract for plugins: initialization with the application context, a capability query by
 * method name, and the type codes that classify plugins.
 */
package io.fennemex.oversea.distribute.plugin;

import android.content.Context;

public interface IPlugin {
    int BASE_REQ_CODE = 318767104;

    /**
     * Type codes passed to PluginFactory.initPlugin to choose which plugins to load; the values
     * are all distinct.
     */
    int PLUGIN_TYPE_SDK = 0;
    int PLUGIN_TYPE_USER = 1;
    int PLUGIN_TYPE_PAY = 2;
    int PLUGIN_TYPE_ACTIVITY = 3;
    int PLUGIN_TYPE_TEST_LOG = -1;
    int PLUGIN_TYPE_CUSTOMER_SERVICE = -2;
    int PLUGIN_TYPE_AD = 6;
    int PLUGIN_TYPE_EVENT_LOG = 7;
    int PLUGIN_TYPE_SOCIAL = 5;

    void init(Context applicationContext);

    boolean isSupportMethod(String methodName);
}
