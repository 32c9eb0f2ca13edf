// Stand-in for the AppsFlyer SDK's conversion listener: install and attribution data callbacks.
package com.appsflyer;

import java.util.Map;

/** Receives install conversion and attribution data. */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
