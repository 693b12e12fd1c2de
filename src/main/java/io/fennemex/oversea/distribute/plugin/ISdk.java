/*
 * Contract for a plugin that handles game exit and tells whether it has its own exit dialog.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

public interface ISdk extends IPlugin {

    void exit(Activity activity);

    boolean hasExitDialog(Activity activity);
}
