/*
 * Plugin contract for receiving an activity's lifecycle, result, permission and configuration
 * callbacks, tagged with the activity plugin type.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityLifecycle extends IPlugin {

    int PLUGIN_TYPE = PLUGIN_TYPE_ACTIVITY;

    /**
     * Hides IPlugin.BASE_REQ_CODE, so code reaching the constant through this interface gets this
     * value, not the IPlugin one.
     */
    int BASE_REQ_CODE = 318767107;

    void onCreate(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
