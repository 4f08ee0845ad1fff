/*
 * A product record parsed once from JSON, with no setters. Each getter returns its field as it was
 * read.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK自己的商品详情，由Google Play格式的商品JSON构建。
 * getAmount是price_amount_micros（微单位，例如0.99为990000），与getOrderID上报的amount一致。
 */
public class SkuDetails {
    private String mSku;
    private String mType;
    private String mDisplayPrice;
    private long mAmount;
    private String mCur;
    private String mTitle;
    private String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Only text that is not a JSON object throws. A missing string field becomes "" through
        // optString.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mDisplayPrice = o.optString("price");
        // A missing amount becomes 0. optLong also accepts a numeric string such as "990000".
        mAmount = o.optLong("price_amount_micros");
        mCur = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getDisplayPrice() {
        return mDisplayPrice;
    }

    public long getAmount() {
        return mAmount;
    }

    public String getCur() {
        return mCur;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
