// Stand-in for Facebook Audience Network's AdSettings (the ad service is not rebuilt): the
// hashed ids of the test devices, kept for every later request of the process.
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
    }
}
