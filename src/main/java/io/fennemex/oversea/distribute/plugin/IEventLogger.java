/*
 * Contract for an analytics plugin that records a named event with string parameters.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import java.util.Map;

public interface IEventLogger extends IPlugin {

    void logEvent(Activity activity, String eventName, Map<String, String> params);
}
