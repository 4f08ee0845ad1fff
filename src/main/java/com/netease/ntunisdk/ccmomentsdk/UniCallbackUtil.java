/*
 * Static helpers that write respCode/respMsg and errorCode/errorMsg pairs into reply JSON, or into
 * a UniCallbackInfo for parameter errors. The codes used are 0 for success, 2 for a bad parameter
 * and 999 for an exception.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UniCallbackUtil {

    private static final String TAG = UniCallbackUtil.class.getSimpleName();

    public static void injectRespInfo(JSONObject json, int respCode, String respMsg) throws JSONException {
        json.put("respCode", respCode);
        json.put("respMsg", respMsg);
    }

    public static void injectRespSuccess(JSONObject json) throws JSONException {
        json.put("respCode", 0);
        json.put("respMsg", "success");
    }

    public static void injectNoError(JSONObject json) throws JSONException {
        json.put("errorCode", 0);
        json.put("errorMsg", "");
    }

    /**
     * respMsg is the class name and message joined by a colon. An exception with no message gives,
     * for example, "java.lang.IllegalStateException:null".
     */
    public static void injectExceptionInfo(JSONObject json, Exception e) throws JSONException {
        json.put("respCode", 999);
        json.put("respMsg", e.getClass().getName() + ":" + e.getMessage());
    }

    public static void injectErrorInfo(JSONObject json, int errorCode, String errorMsg) throws JSONException {
        json.put("errorCode", errorCode);
        json.put("errorMsg", errorMsg);
    }

    /**
     * Writes into the callback info rather than the JSON. The reply is filled from that info
     * later.
     */
    public static void injectParamError(UniCallbackInfo uniCallbackInfo, String paramName) {
        uniCallbackInfo.respCode = 2;
        uniCallbackInfo.respMsg = "参数错误，请检查：" + paramName;
    }
}
