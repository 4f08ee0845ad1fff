package com.soldevel.passport.billing.util;

import org.json.JSONException;

import java.util.List;

/**
 * 带商品类型的购买记录，由Google Play的购买JSON和签名构建。
 */
public class Purchase extends com.android.billingclient.api.Purchase {
    // 商品类型（"inapp"）
    private String mItemType;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        this.mItemType = itemType;
    }

    /**
     * 第一个商品ID，没有时返回""。
     */
    public String getSku() {
        List<String> skus = getSkus();
        if (skus != null && skus.size() > 0) {
            return skus.get(0);
        }
        return "";
    }
}
