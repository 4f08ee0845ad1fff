/*
 * Extends the billing library's Purchase and adds getSku, which returns the first of its product
 * IDs.
 */
package com.soldevel.passport.billing.util;

import org.json.JSONException;

import java.util.List;

/**
 * Google Play的购买记录，由购买JSON和签名构建（商品类型不保存）。
 */
public class Purchase extends com.android.billingclient.api.Purchase {

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // itemType is accepted and then dropped. The parent constructor parses the JSON and throws
        // JSONException on bad text.
        super(jsonPurchaseInfo, signature);
    }

    /**
     * 第一个商品ID，没有时返回""。
     */
    public String getSku() {
        List<String> skus = getSkus();
        // A null list and an empty list both give "".
        if (skus != null && skus.size() > 0) {
            return skus.get(0);
        }
        return "";
    }
}
