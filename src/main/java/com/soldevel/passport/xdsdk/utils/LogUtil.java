package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * The passport SDK's log output, through android.util.Log. Nothing is written while isOutLog is false.
 */
public class LogUtil {

    private static final String TAG = "SDK";

    /** Whether the SDK writes its log (ThirdParty also turns on the AppsFlyer debug log with it). */
    public static boolean isOutLog = true;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isOutLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isOutLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isOutLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Debug lines about requests and permissions (full request urls and the like).
     */
    public static void d_permission(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
