/*
 * Stand-in for com.tds.tapdb.sdk.TapDB (TapDB SDK, not reachable from this machine). Nothing is sent:
 * each call that records analytics (init, setUser, setName, setServer, setLevel) prints one line through
 * standin.Log, "event: TapDB NAME {params}"; setHost only keeps the host.
 */
package com.tds.tapdb.sdk;

import android.app.Activity;

import java.util.Map;
import java.util.TreeMap;

public final class TapDB {
    private static String sHost;

    private TapDB() {
    }

    public static void setHost(String host) {
        sHost = host;
    }

    public static void init(Activity activity, String appId, String channel, String gameVersion) {
        Map<String, Object> params = new TreeMap<>();
        params.put("appId", appId);
        params.put("channel", channel);
        params.put("version", gameVersion);
        params.put("host", sHost);
        record("init", params);
    }

    public static void setUser(String userId) {
        record("setUser", "user", userId);
    }

    public static void setName(String name) {
        record("setName", "name", name);
    }

    public static void setServer(String server) {
        record("setServer", "server", server);
    }

    public static void setLevel(int level) {
        record("setLevel", "level", level);
    }

    private static void record(String name, String key, Object value) {
        Map<String, Object> params = new TreeMap<>();
        params.put(key, value);
        record(name, params);
    }

    private static void record(String name, Map<String, Object> params) {
        standin.Log.line("event: TapDB " + name + " " + params);
    }
}
