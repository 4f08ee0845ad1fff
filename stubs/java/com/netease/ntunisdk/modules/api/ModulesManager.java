// Stands in for the host SDK framework's module bridge (com.netease.ntunisdk.modules.api), which is not rebuilt here.
// Keeps one callback per (module, source) and answers the ("cc_moment", "permission") request through it.
package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ModulesManager {
    private static final String TAG = "UniSDK ModulesManager";
    private static final ModulesManager inst = new ModulesManager();

    private final Map<String, ModulesCallback> callbacks = new HashMap<>();

    public static ModulesManager getInst() {
        return inst;
    }

    public synchronized void addModuleCallback(String module, String source, ModulesCallback callback) {
        callbacks.put(module + "/" + source, callback);
    }

    public void extendFunc(String module, String source, String json, Activity activity) {
        ModulesCallback callback;
        synchronized (this) {
            callback = callbacks.get(module + "/" + source);
        }
        if (callback == null || !"cc_moment".equals(module) || !"permission".equals(source)) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            StringBuilder sb = new StringBuilder();
            String names = reply.optString("permissionName");
            if (!TextUtils.isEmpty(names)) {
                for (String name : names.split(",")) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED ? "0" : "-1");
                }
            }
            reply.put("respCode", 0);
            reply.put("result", sb.toString());
            callback.extendFuncCallback(module, reply.optString("methodId"), reply.toString());
        } catch (Exception e) {
            Log.e(TAG, "extendFunc: " + e.getMessage());
        }
    }
}
