/*
 * A purchase record keyed by its first product ID, as returned by Purchase.getSku.
 */
package com.soldevel.passport.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按商品ID保存的购买记录。
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Inventory() {
    }

    /**
     * 返回该商品的购买，没有时返回null。
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * null会被忽略。
     */
    public void addPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // A later purchase with the same product ID replaces the earlier one. A purchase with no
        // product IDs is stored under "".
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
