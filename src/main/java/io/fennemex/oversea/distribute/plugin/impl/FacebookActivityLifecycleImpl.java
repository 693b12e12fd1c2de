/*
 * Routes activity results to the static FacebookUserImpl.INSTANCE and skips them when it is null.
 * Other lifecycle callbacks keep the AbstractActivityLifecycleImpl behaviour.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Intent;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class FacebookActivityLifecycleImpl extends AbstractActivityLifecycleImpl {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (FacebookUserImpl.INSTANCE != null) {
            FacebookUserImpl.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
