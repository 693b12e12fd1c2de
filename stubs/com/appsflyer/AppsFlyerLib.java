// Stand-in for AppsFlyer's SDK (ad attribution, an outside service that is not rebuilt): keeps the
// key and customer user id it is given, and prints and keeps one line for each event and session it
// is given (name and values), so that a run or test can read what reached AppsFlyer. There is no
// attribution server here, so the conversion listener is never called.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final List<String> events = new ArrayList<>();

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        log("init " + key);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
        log("setCustomerUserId " + id);
    }

    public void startTracking(Application application) {
        log("startTracking " + devKey);
    }

    public void reportTrackSession(Context context) {
        log("reportTrackSession " + AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        log("trackEvent " + eventName + " " + (eventValues == null ? null : new TreeMap<>(eventValues)));
    }

    private static synchronized void log(String line) {
        line = "AppsFlyer " + line;
        events.add(line);
        System.out.println(line);
    }
}
