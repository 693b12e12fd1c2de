// Stand-in for AppsFlyer's conversion listener (ad attribution, an outside service that is not
// rebuilt): the methods that AppsFlyerEventLoggerImpl implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
