/*
 * Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK, not reachable from this machine).
 * The stand-in AppsFlyerLib never has attribution data, so nothing calls it.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
