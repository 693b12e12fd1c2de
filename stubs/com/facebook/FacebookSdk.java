// Stand-in for the Facebook SDK's settings (Facebook app events, an outside service that is not
// rebuilt): the setters that FacebookEventLoggerImpl calls; it keeps what it is given.
package com.facebook;

public final class FacebookSdk {
    static boolean autoLogAppEventsEnabled;
    static boolean advertiserIDCollectionEnabled;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }
}
