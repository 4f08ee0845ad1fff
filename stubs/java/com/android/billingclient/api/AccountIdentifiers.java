/*
 * Stand-in for com.android.billingclient.api.AccountIdentifiers (Google Play Billing Library, Google's
 * Maven repository only): the obfuscated profile id a purchase flow stored in the purchase.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String mObfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        mObfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return mObfuscatedProfileId;
    }
}
