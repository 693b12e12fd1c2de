/*
 * When an activity is destroyed, runs the base onDestroy first and then notifies
 * FacebookAdImpl.INSTANCE, if it exists.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;

import io.fennemex.oversea.distribute.plugin.AbstractActivityLifecycleImpl;

public class FacebookAdActivityLifecycleImpl extends AbstractActivityLifecycleImpl {
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (FacebookAdImpl.INSTANCE != null) {
            FacebookAdImpl.INSTANCE.onActivityDestroy(activity);
        }
    }

}
