/*
 * Routes the game activity's onActivityResult to the shared instances of the three Google impls.
 * Every result goes to each of them unfiltered, whatever its request code.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Intent;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class GoogleActivityLifecycleImpl extends AbstractActivityLifecycleImpl {

    /**
     * Results reach GooglePayImpl, GoogleUserImpl and GoogleGameUserImpl only while their INSTANCE
     * is set; otherwise they are dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The three checks are independent, so a single result can reach all three impls.
        if (GooglePayImpl.INSTANCE != null) {
            GooglePayImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (GoogleUserImpl.INSTANCE != null) {
            GoogleUserImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (GoogleGameUserImpl.INSTANCE != null) {
            GoogleGameUserImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
