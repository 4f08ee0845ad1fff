/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library, Google's Maven repository
 * only): a purchase read from its Play-style JSON (orderId, productId or productIds, purchaseState,
 * purchaseToken, obfuscatedAccountId, obfuscatedProfileId) plus its signature.
 * Public and non-final with a public constructor, so com.soldevel.passport.billing.util.Purchase can extend it.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("token", mParsedJson.optString("purchaseToken"));
    }

    /** JSON purchaseState 4 is a pending purchase; any other value (or none) a completed one, as in the library. */
    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /** The "productIds" array, or the single "productId"; empty when the JSON has neither. */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = mParsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            skus.add(mParsedJson.optString("productId"));
        }
        return skus;
    }

    /** Null when the JSON has neither obfuscatedAccountId nor obfuscatedProfileId. */
    public AccountIdentifiers getAccountIdentifiers() {
        if (!mParsedJson.has("obfuscatedAccountId") && !mParsedJson.has("obfuscatedProfileId")) {
            return null;
        }
        return new AccountIdentifiers(mParsedJson.has("obfuscatedProfileId")
                ? mParsedJson.optString("obfuscatedProfileId") : null);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    /** Result of the synchronous BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchaseList = purchasesList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }

        public BillingResult getBillingResult() {
            return mBillingResult;
        }
    }
}
