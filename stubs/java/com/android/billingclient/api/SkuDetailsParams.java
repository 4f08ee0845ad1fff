/*
 * Stand-in for com.android.billingclient.api.SkuDetailsParams (Google Play Billing Library, Google's Maven
 * repository only): the product ids and product type of a SKU query.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> mSkusList;
    private final String mSkuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        mSkusList = skusList;
        mSkuType = skuType;
    }

    /**
     * Package-private in this stub, whereas the Play Billing Library makes getSkusList and
     * getSkuType public.
     */
    List<String> getSkusList() {
        return mSkusList;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> mSkusList;
        private String mSkuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mSkuType);
        }
    }
}
