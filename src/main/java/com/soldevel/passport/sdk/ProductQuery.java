/*
 * Fetches the third-party-pay product list. It signs the query with setPost, sends it as a GET to
 * the pay host's products endpoint, and turns each entry of the reply's products array into a
 * SkuDetails. Both the finish callback and the error callback end in one listener.onQuery call.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方支付的商品列表：从支付服务器取得，转成SDK的SkuDetails。
 */
public class ProductQuery {
    private static final String TAG = "SDK ProductQuery";

    /**
     * 结果总是回调一次listener.onQuery；请求或解析失败时为空列表。
     */
    public static void getThirdInventory(Activity activity, String appid, final SDKTxwyPassport.ProductQueringListener listener) {
        // setPost appends the appid, time and sign fields to this text, so the signature covers
        // the whole query string.
        String post = CometUtility.setPost(activity, "appid=" + CometUtility.urlencode(appid));
        // The URL ends with "?", so the signed query is appended to it directly.
        String url = "https://" + XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWYSDK_THIRD_PAY_HOST) + "/pay/thirdpay/products.ashx?";
        LogUtil.d(TAG, "getThirdInventory()>> " + url + post);
        HttpUrlConnectioHelper.doGet(activity, url + post, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                List<SkuDetails> list = new ArrayList<>();
                // A response that is not a JSONObject gives an empty list.
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "getThirdInventory()>> " + json.toString());
                    try {
                        // Any ret other than 0 leaves the list empty. A missing ret or products
                        // key throws and is handled by the catch below.
                        if (json.getInt("ret") == 0) {
                            JSONArray products = json.getJSONArray("products");
                            for (int i = 0; i < products.length(); i++) {
                                list.add(new SkuDetails(products.getJSONObject(i).toString()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Drops the entries parsed before the failing one, so a partly bad reply
                        // gives an empty list rather than a partial one.
                        list = new ArrayList<>();
                    }
                }
                listener.onQuery(list);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG, "getThirdInventory()>> onError: " + e.toString());
                listener.onQuery(new ArrayList<SkuDetails>());
            }
        });
    }
}
