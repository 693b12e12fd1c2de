/*
 * Subclasses such as the AdMob and Google lifecycle impls extend this and override only a few
 * events, calling through to these no-op bodies where they use super.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Empty bodies for every lifecycle call, so an activity plugin overrides only what it needs.
 */
public abstract class AbstractActivityLifecycleImpl implements IActivityLifecycle {

    /**
     * Nothing to set up by default; a subclass that needs the application context overrides this.
     */
    @Override
    public void init(Context applicationContext) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers false for every method name, so a subclass that handles extra named methods has
        // to override this.
        return false;
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
