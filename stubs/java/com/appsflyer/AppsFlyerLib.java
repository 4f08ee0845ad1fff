/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK, not reachable from this machine). Nothing is sent:
 * each call that records analytics (start, logEvent) prints one line through standin.Log,
 * "event: AppsFlyer NAME {params}"; init and setDebugLog only keep their settings.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String mDevKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        mDevKey = devKey;
        return this;
    }

    public void start(Context context) {
        Map<String, Object> params = new TreeMap<>();
        params.put("devKey", mDevKey);
        standin.Log.line("event: AppsFlyer start " + params);
    }

    public void setDebugLog(boolean shouldEnable) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> params = new TreeMap<>();
        if (eventValues != null) {
            params.putAll(eventValues);
        }
        standin.Log.line("event: AppsFlyer " + eventName + " " + params);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
