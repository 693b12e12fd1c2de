package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Intent;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class GoogleActivityLifecycleImpl extends AbstractActivityLifecycleImpl {

    /**
     * Results reach GooglePayImpl only while its INSTANCE is set; otherwise they are dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (GooglePayImpl.INSTANCE != null) {
            GooglePayImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
