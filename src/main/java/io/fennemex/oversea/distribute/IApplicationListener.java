/*
 * Callback set matching the Application lifecycle, each given the Application it runs in.
 */
package io.fennemex.oversea.distribute;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application plugins named under "application" in fennemex_config.json.
 */
public interface IApplicationListener {

    /**
     * Receives both the Application and the base Context being attached.
     */
    void onAppAttachBaseContext(Application application, Context context);

    void onAppCreate(Application application);

    void onAppConfigurationChanged(Application application, Configuration newConfig);

    void onAppTerminate(Application application);
}
