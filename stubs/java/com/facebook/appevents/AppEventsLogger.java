/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK app events, not reachable from this
 * machine). Nothing is sent: each logEvent prints one line through standin.Log, "event: Facebook NAME {params}".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        standin.Log.line("event: Facebook " + eventName + " " + values);
    }
}
