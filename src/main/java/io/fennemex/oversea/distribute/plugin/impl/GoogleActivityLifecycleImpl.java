package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Intent;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class GoogleActivityLifecycleImpl extends AbstractActivityLifecycleImpl {

    /**
     * Results reach the Google sign-in impls only while their INSTANCE is set; otherwise they are dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (GoogleUserImpl.INSTANCE != null) {
            GoogleUserImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (GoogleGameUserImpl.INSTANCE != null) {
            GoogleGameUserImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
