/*
 * Thin wrappers over android.util.Log: d and e join the method name and message parts into one
 * line, and e2 logs a throwable with its stack trace.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.util.Log;

/**
 * Log lines of the form "method: part1part2...".
 */
public class CmLog {

    public static void d(String tag, String method, Object... msg) {
        Log.d(tag, join(method, msg));
    }

    public static void e(String tag, String method, Object... msg) {
        Log.e(tag, join(method, msg));
    }

    public static void e2(String tag, String method, Throwable throwable) {
        Log.e(tag, method, throwable);
    }

    private static String join(String method, Object... msg) {
        StringBuilder sb = new StringBuilder(method).append(": ");
        // Parts are appended with no separator, and a null part prints as "null": method "m" with
        // parts "a", 1 gives "m: a1".
        for (Object part : msg) {
            sb.append(part);
        }
        return sb.toString();
    }
}
