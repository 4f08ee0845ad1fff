/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library, Google's Maven
 * repository only). The Play billing service is not rebuilt; this plain client:
 * - connects (onBillingSetupFinished OK) unless endConnection closed it (then SERVICE_DISCONNECTED);
 * - queryPurchases lists no owned purchases (an empty OK result);
 * - querySkuDetailsAsync answers from the catalogue file named by the System property "billing.catalog"
 *   (a JSON array of Play-style SkuDetails objects); requested skus missing from it are left out;
 * - launchBillingFlow answers every purchase flow unpaid: the PurchasesUpdatedListener gets USER_CANCELED
 *   with a null list;
 * - consumeAsync answers ITEM_NOT_OWNED, as nothing is owned.
 * Callbacks are posted to the main looper, as the library delivers them. Calls made while not connected
 * answer SERVICE_DISCONNECTED.
 *
 * Test hook: only a test may set {@link #testSeller}. While it is set, a purchase flow ends with the purchase
 * its sell() returns (OK, that one purchase; null keeps the flow unpaid, answered with unpaidCode()),
 * queryPurchases lists what it owns (sold purchases and those given to own()), consumeAsync consumes a token
 * it owns, and a setup answers setupCode(). Null by default.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /**
     * Test hook (tests only; never set by src/main or examples). Null: every purchase flow is unpaid and
     * nothing is owned.
     */
    public static volatile TestSeller testSeller;

    /** What a test puts in place of a paying user and of the account's owned purchases. */
    public abstract static class TestSeller {
        private final List<Purchase> mOwned = new ArrayList<>();

        /**
         * Called on the main looper when a purchase flow ends: the purchase the flow returns, or null for an
         * unpaid flow (answered with unpaidCode()). A returned purchase is then owned until it is consumed.
         */
        public abstract Purchase sell(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId);

        /** The response code of an unpaid flow. */
        public int unpaidCode() {
            return BillingResponseCode.USER_CANCELED;
        }

        /** The response code of a setup (startConnection) of a client that is not closed. */
        public int setupCode() {
            return BillingResponseCode.OK;
        }

        /** Makes queryPurchases list this purchase until it is consumed. */
        public final synchronized void own(Purchase purchase) {
            mOwned.add(purchase);
        }

        synchronized List<Purchase> owned() {
            return new ArrayList<>(mOwned);
        }

        synchronized boolean consume(String purchaseToken) {
            for (Purchase purchase : mOwned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    mOwned.remove(purchase);
                    return true;
                }
            }
            return false;
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CLOSED = 2;

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile int mState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mState == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == CLOSED) {
                    listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                            "Client was already closed and can't be reused. Please create another instance."));
                    return;
                }
                TestSeller seller = testSeller;
                if (seller != null && seller.setupCode() != BillingResponseCode.OK) {
                    listener.onBillingSetupFinished(result(seller.setupCode(), "Setup failed."));
                    return;
                }
                mState = CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mState = CLOSED;
    }

    /** Synchronous, on the caller's thread. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        TestSeller seller = testSeller;
        List<Purchase> owned = seller == null ? new ArrayList<Purchase>() : seller.owned();
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        BillingResult billingResult;
        List<SkuDetails> found = null;
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            try {
                found = readCatalog(params.getSkusList(), params.getSkuType());
                billingResult = result(BillingResponseCode.OK, "");
            } catch (IOException | JSONException e) {
                billingResult = result(BillingResponseCode.ERROR, "billing.catalog: " + e);
            }
        }
        final BillingResult answer = billingResult;
        final List<SkuDetails> answerList = found;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, answerList);
            }
        });
    }

    /** Returns at once; the outcome goes to the PurchasesUpdatedListener on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!isReady()) {
            final BillingResult failed = disconnected();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPurchasesUpdatedListener.onPurchasesUpdated(failed, null);
                }
            });
            return failed;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TestSeller seller = testSeller;
                Purchase purchase = seller == null ? null
                        : seller.sell(params.getSkuDetails(), params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
                if (purchase == null) {
                    mPurchasesUpdatedListener.onPurchasesUpdated(
                            result(seller == null ? BillingResponseCode.USER_CANCELED : seller.unpaidCode(), "User canceled."), null);
                    return;
                }
                seller.own(purchase);
                List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
                mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult billingResult;
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            TestSeller seller = testSeller;
            if (seller != null && seller.consume(token)) {
                billingResult = result(BillingResponseCode.OK, "");
            } else {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(billingResult, token);
            }
        });
    }

    /** The catalogue entries whose productId is requested and whose type matches, in the requested order. */
    private static List<SkuDetails> readCatalog(List<String> skus, String skuType) throws IOException, JSONException {
        List<SkuDetails> found = new ArrayList<>();
        String path = System.getProperty("billing.catalog");
        if (path == null || path.isEmpty() || skus == null) {
            return found;
        }
        JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (String sku : skus) {
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject item = catalog.getJSONObject(i);
                if (item.optString("productId").equals(sku) && item.optString("type").equals(skuType)) {
                    found.add(new SkuDetails(item.toString()));
                    break;
                }
            }
        }
        return found;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(debugMessage).build();
    }
}
