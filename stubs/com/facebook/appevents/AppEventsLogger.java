// Stand-in for Facebook app events (an outside service that is not rebuilt): prints and keeps one
// line for each event and purchase it is given (name, amount and values), so that a run or test
// can read what reached Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log("logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log("logEvent " + eventName + " " + text(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log("logEvent " + eventName + " " + valueToSum + " " + text(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        log("logPurchase " + purchaseAmount.doubleValue() + " " + currency + " " + text(parameters));
    }

    private static String text(Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        return values.toString();
    }

    private static synchronized void log(String line) {
        line = "AppEventsLogger " + line;
        events.add(line);
        System.out.println(line);
    }
}
