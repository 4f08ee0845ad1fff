/*
 * Builds runtime-permission requests as JSON and parses the permission replies that come back. The
 * first requestPermission overload sends its request through SdkMgr.ntExtendFunc with a fixed
 * requestCode and the caller's JSON nested inside it. checkRequestCode, handleRequestResult and
 * getOriJsonInput read that same requestCode, the result and the nested JSON back out of a reply.
 * The Activity overload instead registers a ModulesCallback and goes through ModulesManager. Both
 * overloads temporarily set the DISABLE_UNISDK_PERMISSION_REFUSE_TIPS property to 1 when the
 * microphone is optional.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {

    private static final String TAG = PermissionUtil.class.getSimpleName();

    //自带 权限被拒弹窗提示
    public static final String DISABLE_UNISDK_PERMISSION_REFUSE_TIPS = "DISABLE_UNISDK_PERMISSION_REFUSE_TIPS";
    /**
     * SdkMgr property keys whose values, when set, replace the dialog texts that otherwise come
     * from the module's string resources.
     */
    public static final String UNISDK_CCMT_PERMISSION_TIPS = "UNISDK_CCMT_PERMISSION_TIPS";
    public static final String UNISDK_CCMT_GO_TO_SETTING_TIPS = "UNISDK_CCMT_GO_TO_SETTING_TIPS";
    public static final String UNISDK_CCMT_REFUSE_TIPS = "UNISDK_CCMT_REFUSE_TIPS";

    /**
     * Holds the property value that the channel overload saw before it forced the property to 1.
     * Each call first resets it to null, and it stays null when the microphone is required.
     */
    public static Integer disableUnisdkPermissionRefuseTips;

    /**
     * The modulo keeps the code below 65535: 635658054 % 65535 gives 34089. Replies are matched
     * against this one fixed value.
     */
    public static final int CODE_REQ = Math.abs(-635658054) % 65535;
    /**
     * The key under which the caller's own JSON travels inside the request, so it can be read back
     * from the reply with getOriJsonInput.
     */
    public static final String jsonFromCcMoment = "jsonFromCcMoment";

    /**
     * Below API 23 (M) this returns true without checking anything. An empty permission list also
     * returns true, because the loop never runs.
     */
    public static boolean checkPermission(Context ctx, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Note that the caller's jsonInput is modified: micAudioIsNecessary is added to it before it
     * is nested into the request.
     */
    public static void requestPermission(String channel, Context ctx, JSONObject jsonInput, boolean micAudioIsNecessary, String... permissions) throws Exception {
        CmLog.d(TAG, "requestPermission", "micAudioIsNecessary: ", micAudioIsNecessary);
        // Cleared first so that a value saved by an earlier request is not left behind when this
        // request does not save one.
        disableUnisdkPermissionRefuseTips = null;

        jsonInput.put("micAudioIsNecessary", micAudioIsNecessary);
        JSONObject json = new JSONObject();
        json.put("methodId", "requestPermission");
        json.put("channel", "netease_permission_kit");
        json.put("requestChannel", channel);
        json.put("requestCode", CODE_REQ);

        StringBuilder sb = new StringBuilder();//多个权限用逗号分隔
        // Joins the permissions with commas, with no trailing comma: {"a","b"} gives "a,b", and an
        // empty array gives "".
        for (int i = 0; i < permissions.length; i++) {
            String s = permissions[i];
            if (i == 0) {
                sb.append(s);
            } else {
                sb.append(",").append(s);
            }
        }

        Resources resources = ctx.getResources();
        // A non-null SdkMgr property wins over the bundled resource string. The same holds for the
        // go-to-setting and refuse texts.
        String firstText = SdkMgr.getInst().getPropStr(UNISDK_CCMT_PERMISSION_TIPS, resources.getString(R.string.unisdk_ccmt_permission_tips));
        String positiveText = resources.getString(android.R.string.ok);
        String negativeText = resources.getString(android.R.string.cancel);
        String gotoSettingReason = SdkMgr.getInst().getPropStr(UNISDK_CCMT_GO_TO_SETTING_TIPS, resources.getString(R.string.unisdk_ccmt_permission_to_setting_ression));
        String refuseTip = SdkMgr.getInst().getPropStr(UNISDK_CCMT_REFUSE_TIPS, resources.getString(R.string.unisdk_ccmt_permission_refuse_tip));

        json.put("permissionName", sb.toString());
        json.put("positiveText", positiveText);
        json.put("negativeText", negativeText);
        json.put("firstText", firstText);
        // isCallGame is true here and false in the Activity overload. This overload also adds the
        // channel, requestChannel and requestCode keys, which the other one omits.
        json.put("isCallGame", true);
        json.put("shouldRetry", false);

        json.put("gotoSetting", true);
        json.put("gotoSettingReason", gotoSettingReason);
        json.put("refuseTip", refuseTip);

        json.put(jsonFromCcMoment, jsonInput);

        // Reads the current value before overwriting it with 1, so the game's original setting is
        // kept in the static field.
        if (!micAudioIsNecessary) {
            disableUnisdkPermissionRefuseTips = SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
            SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);
        }

        SdkMgr.getInst().ntExtendFunc(json.toString());
    }

    /**
     * Throws JSONException when the reply carries no nested caller JSON under jsonFromCcMoment.
     */
    public static JSONObject getOriJsonInput(JSONObject json) throws JSONException {
        return json.getJSONObject(PermissionUtil.jsonFromCcMoment);
    }

    //检查回调的CODE_REQ
    public static boolean checkRequestCode(JSONObject json) {
        // A reply without a requestCode reads as 0 through optInt, so it never matches 34089.
        return json.optInt("requestCode") == CODE_REQ;
    }

    //根据回调的result判断权限是否允许
    public static boolean handleRequestResult(JSONObject json) {
        String result = json.optString("result");
        // A missing respCode defaults to -1, which counts as failure just like any other non-zero
        // code.
        int respCode = json.optInt("respCode", -1);
        if (respCode == 0 && !TextUtils.isEmpty(result)) {
            // Only commas, such as ",", splits to an empty array because trailing empty strings
            // are dropped, which is what the length check catches. "0,0" passes, while "0,-1"
            // fails on its second entry.
            String[] results = result.split(",");
            if (results.length > 0) {
                for (String permissionResult : results) {
                    // A non-numeric entry makes parseInt throw NumberFormatException, which is not
                    // caught here.
                    if (Integer.parseInt(permissionResult) != 0) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This overload reports through requestPermissionResult instead of returning a reply to be
     * parsed. The listener may be null, in which case the result is only logged on error.
     */
    public static void requestPermission(Activity activity, JSONObject jsonInput, boolean micAudioIsNecessary, RequestPermissionResult requestPermissionResult, String... permissions) throws Exception {
        CmLog.d(TAG, "requestPermission", "micAudioIsNecessary: ", micAudioIsNecessary);
        JSONObject json = new JSONObject();
        json.put("methodId", "requestPermission");

        StringBuilder sb = new StringBuilder();//多个权限用逗号分隔
        for (int i = 0; i < permissions.length; i++) {
            String s = permissions[i];
            if (i == 0) {
                sb.append(s);
            } else {
                sb.append(",").append(s);
            }
        }

        Resources resources = activity.getResources();
        String firstText = SdkMgr.getInst().getPropStr(UNISDK_CCMT_PERMISSION_TIPS, resources.getString(R.string.unisdk_ccmt_permission_tips));
        String positiveText = resources.getString(android.R.string.ok);
        String negativeText = resources.getString(android.R.string.cancel);
        String gotoSettingReason = SdkMgr.getInst().getPropStr(UNISDK_CCMT_GO_TO_SETTING_TIPS, resources.getString(R.string.unisdk_ccmt_permission_to_setting_ression));
        String refuseTip = SdkMgr.getInst().getPropStr(UNISDK_CCMT_REFUSE_TIPS, resources.getString(R.string.unisdk_ccmt_permission_refuse_tip));

        json.put("permissionName", sb.toString());
        json.put("positiveText", positiveText);
        json.put("negativeText", negativeText);
        json.put("firstText", firstText);
        json.put("isCallGame", false);
        json.put("shouldRetry", false);

        json.put("gotoSetting", true);
        json.put("gotoSettingReason", gotoSettingReason);
        json.put("refuseTip", refuseTip);


        // Captured before the property may be set to 1, so the callback can put the original value
        // back whatever the outcome.
        int disableUnisdkPermissionRefuseTips = SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);

        ModulesCallback moduleCallback = new ModulesCallback() {
            @Override
            public void extendFuncCallback(String channel, String methodId, String respJson) {
                try {
                    // The restore runs before the reply is parsed, and its exception is swallowed
                    // so the listener is still told the result.
                    SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, disableUnisdkPermissionRefuseTips);
                } catch (Exception e) {

                }
                try {
                    JSONObject json = new JSONObject(respJson);
                    String result = json.optString("result");
                    if (requestPermissionResult != null) {
                        // Success only when result is exactly the string "0". Unlike
                        // handleRequestResult, no comma list is split here.
                        requestPermissionResult.onPermissionResult(jsonInput, "0".equals(result), micAudioIsNecessary);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is reported as a denial. Exceptions thrown by
                    // the listener in this path are dropped before the error is logged.
                    try {
                        if (requestPermissionResult != null) {
                            requestPermissionResult.onPermissionResult(jsonInput, false, micAudioIsNecessary);
                        }
                    } catch (Exception e1) {

                    }
                    CmLog.e2(TAG, "requestPermission", e);
                }
            }
        };

        // Registered before extendFunc is called, so the callback is already in place when the
        // reply is dispatched.
        ModulesManager.getInst().addModuleCallback("cc_moment", "permission", moduleCallback);

        if (!micAudioIsNecessary) {
            SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);
        }
        ModulesManager.getInst().extendFunc("cc_moment", "permission", json.toString(), activity);
    }

    /**
     * The callback gets back the caller's original jsonInput and flag together with the grant
     * outcome.
     */
    public interface RequestPermissionResult {
        void onPermissionResult(JSONObject jsonInput, boolean success, boolean micAudioIsNecessary);
    }

}
