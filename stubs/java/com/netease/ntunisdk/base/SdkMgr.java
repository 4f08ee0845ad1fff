// Stands in for the host SDK framework (com.netease.ntunisdk.base), which is not rebuilt here.
// Holds the registered plug-ins and the one property map, and passes the host's calls on to the plug-ins.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String PERMISSION_KIT = "netease_permission_kit";
    private static final SdkMgr inst = new SdkMgr();

    private final List<SdkBase> plugins = new ArrayList<>();
    private final Map<String, String> props = new HashMap<>();

    public static SdkMgr getInst() {
        return inst;
    }

    /** Forgets every registered plug-in and every property (a fresh run). */
    public synchronized void reset() {
        plugins.clear();
        props.clear();
    }

    public synchronized void register(SdkBase plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    private synchronized List<SdkBase> pluginList() {
        return new ArrayList<>(plugins);
    }

    private SdkBase findPlugin(String channel) {
        for (SdkBase plugin : pluginList()) {
            if (plugin.getChannel().equals(channel)) {
                return plugin;
            }
        }
        return null;
    }

    // ---- properties

    public synchronized String getPropStr(String key) {
        return props.get(key);
    }

    public synchronized String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public synchronized int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public synchronized void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    synchronized void removeProp(String key) {
        props.remove(key);
    }

    // ---- calls from the game

    public void ntExtendFunc(String json) {
        ntExtendFunc(json, new Object[0]);
    }

    public void ntExtendFunc(String json, Object... objects) {
        try {
            JSONObject obj = new JSONObject(json);
            String channel = obj.optString("channel");
            if (PERMISSION_KIT.equals(channel)) {
                answerPermissionKit(obj, objects);
                return;
            }
            SdkBase plugin = findPlugin(channel);
            if (plugin != null) {
                plugin.extendFunc(json, objects);
            }
        } catch (JSONException e) {
            Log.e(TAG, "ntExtendFunc: " + e.getMessage());
        }
    }

    // The permission kit: the request comes back to the requesting plug-in with one code per
    // named permission ("0" granted, "-1" not).
    private void answerPermissionKit(JSONObject request, Object... objects) throws JSONException {
        String requester = request.optString("requestChannel");
        SdkBase plugin = findPlugin(requester);
        if (plugin == null) {
            return;
        }
        JSONObject reply = new JSONObject(request.toString());
        reply.put("methodId", "requestPermission");
        reply.put("channel", requester);
        reply.put("respCode", 0);
        reply.put("result", permissionCodes(plugin.myCtx, request.optString("permissionName")));
        plugin.extendFunc(reply.toString(), objects);
    }

    /** One code per named permission: "0" granted, "-1" not. */
    public static String permissionCodes(Context ctx, String names) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(names)) {
            for (String name : names.split(",")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(ctx.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED ? "0" : "-1");
            }
        }
        return sb.toString();
    }

    // ---- lifecycle from the host, to every plug-in

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase plugin : pluginList()) {
            plugin.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase plugin : pluginList()) {
            plugin.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void handleOnResume() {
        for (SdkBase plugin : pluginList()) {
            plugin.sdkOnResume();
        }
    }

    public void handleOnStop() {
        for (SdkBase plugin : pluginList()) {
            plugin.sdkOnStop();
        }
    }

    public void ntExit() {
        for (SdkBase plugin : pluginList()) {
            plugin.sdkExit();
        }
    }
}
