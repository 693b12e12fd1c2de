/*
 * Plain data holder for the library configuration, filled from JSON by Gson through the
 * @SerializedName key on each field. The top level carries the channel, app credentials, numeric
 * flags and the host, while PluginsConfig groups lists of PluginItemConfig entries by category.
 * Each entry holds a name, two integer flags and a string-to-string parameter map. No logic runs
 * here: getters return the stored references as they are, so callers see whatever Gson left,
 * including null for absent objects and lists.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FennemexConfig {
    @SerializedName("channel")
    private String channel;
    @SerializedName("appId")
    private String appId;
    @SerializedName("appKey")
    private String appKey;
    @SerializedName("plugins")
    private PluginsConfig plugins;
    /**
     * Primitive int fields stay 0 when their key is missing from the JSON, so a 0 cannot be told
     * apart from an absent value.
     */
    @SerializedName("resourceVcode")
    private int resourceVcode;
    @SerializedName("skinMode")
    private int skinMode;
    /**
     * Kept as an int rather than a boolean, so the JSON must carry a number here; a true or false
     * literal would not parse as an int.
     */
    @SerializedName("supportUnbind")
    private int supportUnbind;
    /**
     * Base URL of the platform server; when set, it replaces every built-in host.
     */
    @SerializedName("host")
    private String host;


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public PluginsConfig getPlugins() {
        return plugins;
    }

    public void setPlugins(PluginsConfig plugins) {
        this.plugins = plugins;
    }

    public int getResourceVcode() {
        return resourceVcode;
    }

    public void setResourceVcode(int resourceVcode) {
        this.resourceVcode = resourceVcode;
    }

    public int getSkinMode() {
        return skinMode;
    }

    public void setSkinMode(int skinMode) {
        this.skinMode = skinMode;
    }

    public int getSupportUnbind() {
        return supportUnbind;
    }

    public void setSupportUnbind(int supportUnbind) {
        this.supportUnbind = supportUnbind;
    }

    /**
     * Returns null when the JSON has no host key.
     */
    public String getHost() {
        return host;
    }

    /**
     * One plugin entry inside a category list; banned and default are read as integer flags, not
     * booleans.
     */
    public static class PluginItemConfig {
        @SerializedName("banned")
        private int banned;
        /**
         * The JSON key is default, a reserved word in Java, so the field takes another name and
         * the annotation maps it.
         */
        @SerializedName("default")
        private int isDefault;
        @SerializedName("name")
        private String name;
        /**
         * Null when the entry has no params object in the JSON.
         */
        @SerializedName("params")
        private Map<String, String> params;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public int getBanned() {
            return banned;
        }

        public void setBanned(int banned) {
            this.banned = banned;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }
    }

    /**
     * Each key maps a plugin category to its list of entries; any category missing from the JSON
     * leaves its list null, so a caller iterating a category must handle null.
     */
    public static class PluginsConfig {
        @SerializedName("sdk")
        private List<PluginItemConfig> sdk;
        @SerializedName("user")
        private List<PluginItemConfig> user;
        @SerializedName("pay")
        private List<PluginItemConfig> pay;
        @SerializedName("social")
        private List<PluginItemConfig>  social;
        @SerializedName("ad")
        private List<PluginItemConfig> ad;
        @SerializedName("activity")
        private List<PluginItemConfig> activity;
        @SerializedName("application")
        private List<PluginItemConfig> application;
        @SerializedName("logger")
        private List<PluginItemConfig> logger;
        /**
         * The Java names differ from the JSON keys here (test, customer), so search by the
         * annotation value when tracing a key.
         */
        @SerializedName("test")
        private List<PluginItemConfig> testLogger;
        @SerializedName("customer")
        private List<PluginItemConfig> customerService;

        public List<PluginItemConfig> getSdk() {
            return sdk;
        }

        public void setSdk(List<PluginItemConfig> sdk) {
            this.sdk = sdk;
        }

        public List<PluginItemConfig> getUser() {
            return user;
        }

        public void setUser(List<PluginItemConfig> user) {
            this.user = user;
        }

        public List<PluginItemConfig> getPay() {
            return pay;
        }

        public void setPay(List<PluginItemConfig> pay) {
            this.pay = pay;
        }

        public List<PluginItemConfig> getSocial() {
            return social;
        }

        public void setSocial(List<PluginItemConfig> social) {
            this.social = social;
        }

        public List<PluginItemConfig> getAd() {
            return ad;
        }

        public void setAd(List<PluginItemConfig> ad) {
            this.ad = ad;
        }

        public List<PluginItemConfig> getActivity() {
            return activity;
        }

        public void setActivity(List<PluginItemConfig> activity) {
            this.activity = activity;
        }

        public List<PluginItemConfig> getApplication() {
            return application;
        }

        public void setApplication(List<PluginItemConfig> application) {
            this.application = application;
        }

        public List<PluginItemConfig> getLogger() {
            return logger;
        }

        public void setLogger(List<PluginItemConfig> logger) {
            this.logger = logger;
        }

        public List<PluginItemConfig> getTestLogger() {
            return testLogger;
        }

        public void setTestLogger(List<PluginItemConfig> testLogger) {
            this.testLogger = testLogger;
        }

        public List<PluginItemConfig> getCustomerService() {
            return customerService;
        }

        public void setCustomerService(List<PluginItemConfig> customerService) {
            this.customerService = customerService;
        }
    }
}
