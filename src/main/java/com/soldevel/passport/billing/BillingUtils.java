/*
 * Converts billing library objects into the SDK's own SkuDetails and Purchase types by rebuilding
 * them from their original JSON, and writes status codes to the log. Both converters return null
 * rather than throwing, either for null input or when JSON parsing fails, so callers must handle a
 * null result. The logging method has no side effects beyond LogUtil output.
 */
package com.soldevel.passport.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;

public class BillingUtils {
    private static final String TAG = "SDK BillingUtils";
    /**
     * Returns null when the input is null or its JSON cannot be parsed.
     */
    public static SkuDetails conversionSku(com.android.billingclient.api.SkuDetails skuDetails){
        SkuDetails details= null;
        if(skuDetails!=null) {
            try {
                // The SDK object is built only from the original JSON string, so any field not
                // present in that JSON is not carried over.
                details = new SkuDetails(skuDetails.getOriginalJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return details;
    }
    /**
     * The type argument is passed through unchanged and is not checked; the controller passes
     * "inapp".
     */
    public static Purchase conversionPurchase( com.android.billingclient.api.Purchase purchase,String type){
        Purchase purch= null;
        if(purchase!=null) {
            try {
                // The signature is kept alongside the JSON so the result still holds both; a
                // JSONException leaves the result null after printing the stack trace.
                purch = new Purchase(type,purchase.getOriginalJson(),purchase.getSignature());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return purch;
    }

    /**
     * 用于输出状态码, 以判断是否成功与下一步处理
     */
    public static void OutputBillingResponseCodeLog(int BillingResponse) {
        final String TAGPURCHASE = "OutputBillingResponseCodeLog>>  ";

        // The raw code is always logged first, so even codes with no case below leave a log line.
        LogUtil.d(TAG, TAGPURCHASE + "BillingResponseCode: " + BillingResponse);

        switch (BillingResponse) {
            case BillingResponseCode.OK:
                LogUtil.d(TAG, TAGPURCHASE + "Success");
                break;
            case BillingResponseCode.USER_CANCELED:
                LogUtil.d(TAG, TAGPURCHASE
                                + "\u7528\u6237\u53d6\u6d88");
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                LogUtil.d(TAG, TAGPURCHASE
                                + "\u7f51\u7edc\u4e0d\u53ef\u7528");
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                LogUtil.d(
                        TAG,
                        TAGPURCHASE
                                + "\u8bf7\u6c42\u7684\u7c7b\u578b\u4e0d\u652f\u6301\u7ed3\u7b97API\u7248\u672c");
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                LogUtil.d(TAG, TAGPURCHASE
                                + "\u8bf7\u6c42\u7684\u4ea7\u54c1\u65e0\u6cd5\u8d2d\u4e70");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                LogUtil.d(
                        TAG,
                        TAGPURCHASE
                                + "\u662f\u5426\u7b7e\u540d\u9519\u8bef\uff0c\u662f\u5426\u6b63\u786e\u8bbe\u7f6e\uff0c\u662f\u5426\u7f3a\u5c11\u6743\u9650\uff01\uff01");
                break;
            case BillingResponseCode.ERROR:
                // Code 6 is the only case logged at error level; every other known code uses
                // debug.
                LogUtil.e(TAG, TAGPURCHASE
                                + "API\u64cd\u4f5c\u671f\u95f4\u53d1\u751f\u81f4\u547d\u9519\u8bef");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                LogUtil.d(
                        TAG,
                        TAGPURCHASE
                                + "\u5b58\u5728\u5df2\u7ecf\u8d2d\u4e70\u7684\u5546\u54c1\uff0c\u9700\u8981\u6d88\u8d39\u6389");
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                LogUtil.d(TAG, TAGPURCHASE
                                + "\u4e0d\u5b58\u5728\u8be5\u5546\u54c1");
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                LogUtil.d(TAG, TAGPURCHASE
                                + "Play Store\u670d\u52a1\u73b0\u5728\u6ca1\u6709\u8fde\u63a5");
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                LogUtil.d(
                        TAG,
                        TAGPURCHASE
                                + "\u5f53\u524d\u8bbe\u5907\u4e0a\u7684Play\u5546\u5e97\u4e0d\u652f\u6301\u8bf7\u6c42\u7684\u529f\u80fd");
                break;
            case BillingResponseCode.SERVICE_TIMEOUT:
                LogUtil.d(TAG, TAGPURCHASE + "Google play \u8d85\u65f6");
                break;
            // Unlisted codes add no second line, only the raw code logged above.
            default:
                break;
        }

    }

}
