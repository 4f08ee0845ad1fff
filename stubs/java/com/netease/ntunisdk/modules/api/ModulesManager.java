// Stands in for the host SDK framework's module bridge (com.netease.ntunisdk.modules.api), which is not rebuilt here.
// Keeps one callback per (module, source) and answers the ("cc_moment", "permission") request through it.
package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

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
            reply.put("respCode", 0);
            reply.put("result", SdkMgr.permissionCodes(activity, reply.optString("permissionName")));
            callback.extendFuncCallback(module, reply.optString("methodId"), reply.toString());
        } catch (Exception e) {
            Log.e(TAG, "extendFunc: " + e.getMessage());
        }
    }
}
