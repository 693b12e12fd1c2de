// Stand-in for AppsFlyer's properties store (ad attribution, an outside service that is not
// rebuilt): the values that AppsFlyerLib was given, such as the customer user id.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    public static final String APP_USER_ID = "AppUserId";

    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    private final Map<String, String> values = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }

    synchronized void set(String key, String value) {
        values.put(key, value);
    }
}
