/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not reachable from this
 * machine). Nothing is sent: logEvent prints one line through standin.Log, "event: Firebase NAME {params}".
 * Event and Param hold Firebase's own names.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        standin.Log.line("event: Firebase " + name + " " + values);
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";

        protected Event() {
        }
    }

    public static class Param {
        public static final String LEVEL = "level";
        public static final String ACHIEVEMENT_ID = "achievement_id";

        protected Param() {
        }
    }
}
