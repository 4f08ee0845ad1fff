/*
 * A plain value holder whose package-private fields are read inside the billing package. The
 * constructor fills every field except mOrderId.
 */
package com.soldevel.passport.billing;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * 待购买的商品：游戏服、透传参数、商品ID、角色等级和支付回调。
 * BillingManager在取得订单号后写入mOrderId。
 */
public class Product {
    String mSvrID;
    String mMark;
    String mProductID;
    int mLevel;
    /**
     * Starts as an empty string rather than null, so it can be read before an order number is set.
     */
    String mOrderId = "";
    SDKTxwyPassport.PaymentListener mListener;

    public Product(String svrId, String mark, String productId, int level, SDKTxwyPassport.PaymentListener listener) {
        this.mSvrID = svrId;
        this.mMark = mark;
        this.mProductID = productId;
        this.mLevel = level;
        this.mListener = listener;
    }
}
