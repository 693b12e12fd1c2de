/*
 * Forwards the game activity's pause, resume and destroy events to AdMobImpl's shared instance, so
 * the ads follow the activity lifecycle.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class AdMobActivityLifecycleImpl extends AbstractActivityLifecycleImpl {
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Events that arrive while INSTANCE is null are skipped rather than queued.
        if (AdMobImpl.INSTANCE != null) {
            AdMobImpl.INSTANCE.onActivityPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (AdMobImpl.INSTANCE != null) {
            AdMobImpl.INSTANCE.onActivityResume(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (AdMobImpl.INSTANCE != null) {
            AdMobImpl.INSTANCE.onActivityDestroy(activity);
        }
    }
}
