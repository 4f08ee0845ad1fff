/*
 * Callbacks from BillingManager to its controller: client setup, consumption result per token,
 * single purchase updates, billing state codes, and OOAPPPurchasesUpdated with a purchase list.
 */
package com.soldevel.passport.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingManager reports to its controller.
 */
public interface IBillingUpdatesListener {
    void onBillingClientSetupFinished(boolean success);
    void onConsumeFinished(String token, int result);
    void onPurchaseUpdate(Purchase purchase, boolean successed);
    void onBillingStates(int code);
    void OOAPPurchasesUpdated(List<Purchase> purchases);
}
