/*
 * Loads and caches the plugin configuration from a JSON asset with Gson, returns the configured
 * plugin entries for a given plugin type, and creates plugin objects by reflection from those
 * entries. getConfig(context) must run first: getPlugins, getItemConfig and initPlugin read only
 * the cached config and return null until it is set. getReqCode packs a plugin type, a group and
 * an action code into one int request code.
 */
package io.fennemex.oversea.distribute.plugin;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.util.IoUtil;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that reads plugin lists from the fennemex_config.json asset. It instantiates plugins by
 * class name inside io.fennemex.oversea.distribute.plugin.impl.
 */
public class PluginFactory {

    private static final String TAG = "PluginFactory";
    /**
     * Stays null when reading or parsing fails, so the next getConfig call tries again.
     */
    private FennemexConfig config;

    private PluginFactory() {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static PluginFactory getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static PluginFactory INSTANCE = new PluginFactory();
    }

    public FennemexConfig getConfig(final Context context) {
        if (config == null) {
            try {
                // The asset is read fully as UTF-8 text before parsing; any exception is printed
                // and leaves config unchanged.
                InputStream open = context.getAssets().open("fennemex_config.json");
                String json = IoUtil.readTextStream(open, "UTF-8");
                open.close();
                // An empty file skips parsing and is then logged as a read failure below.
                if (!TextUtils.isEmpty(json)) {
                    final Gson g = new Gson();
                    config = g.fromJson(json, FennemexConfig.class);
                }
                if (config == null) {
                    LogUtil.e(TAG, "read fennemex_config.json failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    List<FennemexConfig.PluginItemConfig> getPlugins(final int type) {
        // Returns null both when the config is missing and for an unknown type; the callers in
        // these files treat null the same as an empty list.
        if (config == null || config.getPlugins() == null) {
            LogUtil.e(TAG, "config is null !");
            return null;
        }
        switch (type) {
            case IPlugin.PLUGIN_TYPE_CUSTOMER_SERVICE:
                return config.getPlugins().getCustomerService();
            case IPlugin.PLUGIN_TYPE_TEST_LOG:
                return config.getPlugins().getTestLogger();
            case IPlugin.PLUGIN_TYPE_SDK:
                return config.getPlugins().getSdk();
            case IPlugin.PLUGIN_TYPE_USER:
                return config.getPlugins().getUser();
            case IPlugin.PLUGIN_TYPE_PAY:
                return config.getPlugins().getPay();
            case IPlugin.PLUGIN_TYPE_ACTIVITY:
                return config.getPlugins().getActivity();
            case IPlugin.PLUGIN_TYPE_SOCIAL:
                return config.getPlugins().getSocial();
            case IPlugin.PLUGIN_TYPE_AD:
                return config.getPlugins().getAd();
            case IPlugin.PLUGIN_TYPE_EVENT_LOG:
                return config.getPlugins().getLogger();
            default:
                return null;
        }
    }

    /**
     * Returns the first entry of the type whose name equals name, or null when none matches.
     */
    public FennemexConfig.PluginItemConfig getItemConfig(final Context context, final int type, final String name) {
        List<FennemexConfig.PluginItemConfig> pluginItemConfigs = getPlugins(type);
        if (pluginItemConfigs != null && !pluginItemConfigs.isEmpty()) {
            for (FennemexConfig.PluginItemConfig pluginItemConfig : pluginItemConfigs) {
                if (pluginItemConfig.getName().equals(name)) {
                    return pluginItemConfig;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the type has no entries, but an empty list when every entry is banned or
     * fails to load, so callers check for both cases.
     */
    public <T extends IPlugin> List<T> initPlugin(final Context context, final int type, final Class<T> clazz) {
        List<FennemexConfig.PluginItemConfig> pluginItemConfigs = getPlugins(type);
        if (pluginItemConfigs == null || pluginItemConfigs.isEmpty()) {
            LogUtil.e(TAG, "plugin type " + type + " is not set");
            return null;
        }

        List<T> impls = new ArrayList<>();
        for (FennemexConfig.PluginItemConfig pluginItemConfig : pluginItemConfigs) {
            // Entries with any non-zero banned value are skipped.
            if (pluginItemConfig.getBanned() != 0) {
                continue;
            }
            // The config name is a simple class name inside the impl package, e.g. name "Foo"
            // loads io.fennemex.oversea.distribute.plugin.impl.Foo.
            String clz = "io.fennemex.oversea.distribute.plugin.impl." + pluginItemConfig.getName();
            try {
                // Class.forName, asSubclass and newInstance each throw on a missing class, on a
                // class that is not a T, or on one without an accessible no-arg constructor; the
                // catch below then skips that entry.
                Class<?> aClass = Class.forName(clz);
                T pi = aClass.asSubclass(clazz).newInstance();
                impls.add(pi);
            } catch (Exception e) {
                // plugins that cannot be loaded are skipped
            }
        }

        return impls;
    }

    /**
     * int reqCode: 0x13.type.group.code, one byte each
     * type:类型，例如sdk、pay、user
     * group:组，属于该类型的哪一组
     * code:动作码
     */
    public static int getReqCode(int type, int group, int code) {
        // Example: type 2, group 1 and code 3 give 0x13000000 | 0x020000 | 0x0100 | 0x03 =
        // 0x13020103. The masks keep one byte each, so a type of 0x102 contributes only 0x02.
        return (0x13000000 | (type << 16 & 0x00ff0000) | (group << 8 & 0x0000ff00) | (code & 0x000000ff));
    }
}
