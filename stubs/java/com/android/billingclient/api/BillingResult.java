/*
 * Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library, Google's Maven
 * repository only): a response code and a debug message.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int mResponseCode;
        private String mDebugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(mResponseCode, mDebugMessage);
        }
    }
}
