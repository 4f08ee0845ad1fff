// Stands in for the host SDK framework (com.netease.ntunisdk.base), which is not rebuilt here.
package com.netease.ntunisdk.base;

public class SkuDetailsInfo {
    private final String sku;
    private final String type;
    private final String price;
    private final String priceAmount;
    private final String currency;
    private final String title;
    private final String description;

    public SkuDetailsInfo(String sku, String type, String price, String priceAmount, String currency, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmount = priceAmount;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SkuDetailsInfo{sku=" + sku + ", type=" + type + ", price=" + price + ", priceAmount=" + priceAmount
                + ", currency=" + currency + ", title=" + title + ", description=" + description + "}";
    }
}
