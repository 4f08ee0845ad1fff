package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Remembers which analytics events were already sent (in SP, key "tracked_" + name), so events
 * meant to be sent once are not sent again.
 */
public class EventHelper {
    private static final String TAG = "SDK EventHelper";
    private static final String KEY_PREFIX = "tracked_";

    private static EventHelper instance = null;

    private EventHelper() {
    }

    public static synchronized EventHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new EventHelper();
        }
        return instance;
    }

    /**
     * True when the event was tracked before; otherwise records it and returns false.
     */
    public boolean trackedEvent(Activity activity, String eventName) {
        String key = KEY_PREFIX + eventName;
        if (SP.getBoolean(activity, key, false)) {
            LogUtil.d(TAG, "trackedEvent: seen before " + eventName);
            return true;
        }
        SP.putBoolean(activity, key, true);
        LogUtil.d(TAG, "trackedEvent: first time " + eventName);
        return false;
    }
}
