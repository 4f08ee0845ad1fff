// Stands in for the host SDK framework (com.netease.ntunisdk.base), which is not rebuilt here.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    private String productId;
    private String orderId;
    private int orderStatus;
    private final Map<String, String> sdkPids = new HashMap<>();

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /** Channel name to that channel's product id; the host may put entries into it. */
    public Map<String, String> getSdkPids() {
        return sdkPids;
    }
}
