// Stands in for the host SDK framework (com.netease.ntunisdk.base), which is not rebuilt here.
// A plug-in (channel) extends it; the framework's callbacks are printed through standin.Log.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class SdkBase {
    protected Context myCtx;
    protected boolean hasInit;

    public SdkBase(Context ctx) {
        myCtx = ctx;
        SdkMgr.getInst().register(this);
    }

    public abstract String getChannel();

    // ---- calls the framework passes on to the plug-in (no-ops unless the plug-in overrides them)

    public String getSDKVersion() {
        return "";
    }

    public String getUniSDKVersion() {
        return "";
    }

    public void init(OnFinishInitListener listener) {
    }

    public void login() {
    }

    public void logout() {
    }

    public void switchAccount() {
    }

    public String getLoginSession() {
        return "";
    }

    public String getLoginUid() {
        return "";
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    public void updateAchievement(String achievementId, int changeCount) {
    }

    public void querySkuDetails(String itemType, List<String> skuList) {
    }

    public void share(ShareInfo shareInfo) {
    }

    public void extendFunc(String json) {
    }

    public void extendFunc(String json, Object... objects) {
        extendFunc(json);
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnStop() {
    }

    public void sdkExit() {
    }

    // ---- properties (one map for all plug-ins, held by SdkMgr)

    public String getPropStr(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }

    public String getPropStr(String key, String def) {
        return SdkMgr.getInst().getPropStr(key, def);
    }

    public int getPropInt(String key, int def) {
        return SdkMgr.getInst().getPropInt(key, def);
    }

    public void setPropStr(String key, String value) {
        SdkMgr.getInst().setPropStr(key, value);
    }

    public void setPropInt(String key, int value) {
        SdkMgr.getInst().setPropInt(key, value);
    }

    public void setFeature(String key, boolean value) {
        SdkMgr.getInst().setPropInt(key, value ? 1 : 0);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void resetCommonProp() {
        SdkMgr.getInst().removeProp("UIN");
        SdkMgr.getInst().removeProp("SESSION");
        SdkMgr.getInst().removeProp("LOGIN_STAT");
    }

    // ---- callbacks to the game

    public void loginDone(int code) {
        standin.Log.line("loginDone " + code);
    }

    public void logoutDone(int code) {
        standin.Log.line("logoutDone " + code);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        standin.Log.line("checkOrderDone status=" + orderInfo.getOrderStatus() + " order=" + orderInfo.getOrderId());
    }

    public void querySkuDetailsDone(List<SkuDetailsInfo> skuDetailsInfos) {
        standin.Log.line("querySkuDetailsDone " + skuDetailsInfos);
    }

    public void extendFuncCall(String json) {
        standin.Log.line("extendFuncCall " + json);
    }

    public void shareFinished(boolean success) {
        standin.Log.line("shareFinished " + success);
    }
}
