// Stands in for the host SDK framework's module bridge (com.netease.ntunisdk.modules.api), which is not rebuilt here.
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String channel, String methodId, String respJson);
}
