/*
 * Plugin contract for social sharing, tagged with the social plugin type.
 */
package io.fennemex.oversea.distribute.plugin;

public interface ISocial extends IPlugin {
    int PLUGIN_TYPE = PLUGIN_TYPE_SOCIAL;
    void share();
}
