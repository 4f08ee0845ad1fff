/*
 * Exercises BillingManager through the host's sign-in, pay, query and purchase commands, with a
 * scripted BillingClient.testSeller and the host's test server. Each case checks the server
 * requests, event lines, toasts and the final checkOrderDone status: 2 after a verified purchase,
 * 3 after a cancelled order. Private fields interval and mTimes are read by reflection to check
 * how the server's order interval and a counter change across pays, remedies and logout.
 */
package com.soldevel.passport.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import testing.HostTestCase;

public class BillingManagerTest extends HostTestCase {
    /**
     * Asks the factory each time, so a test can see the instance change after a failed setup.
     */
    private BillingManager manager() {
        return BillingManager.getBillingManager(host.game, null);
    }

    /**
     * Reads a private int field of the current manager by reflection.
     */
    private int field(String name) throws Exception {
        Field f = BillingManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(manager());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        // Only the event with n 1 is expected to be logged; the one with n 0 must not be.
        host.server.setPayEvents("[{\"evt\":\"first_pay\",\"n\":1},{\"evt\":\"none\",\"n\":0}]");
        BillingClient.testSeller = payer(null);
        signIn();
        List<String> out = pay("gem_large", "ORDER1");
        String verify = line(out, "server: /pay/googleplay/callback.ashx");
        // Verification carries the server's order id and the purchase token with its quotes
        // escaped.
        assertTrue(verify.contains("orderid=TX00000001") && verify.contains("\\\"purchaseToken\\\":\\\"tok1\\\""));
        String af = line(out, "event: AppsFlyer af_purchase");
        // gem_large is reported with revenue 10 in USD.
        assertTrue(af.contains("af_revenue=10") && af.contains("af_content_id=gem_large") && af.contains("af_currency=USD"));
        line(out, "event: Facebook pid_gem_large");
        line(out, "event: Firebase pid_gem_large");
        line(out, "event: Firebase first_pay");
        assertNo(out, "event: Firebase none");
        line(out, "checkOrderDone status=2 order=ORDER1");
        // An empty query shows that no purchase is left owned.
        assertTrue(exec("call OOAPQuery").isEmpty());
    }

    @Test
    public void ownedRedeemablePurchaseIsRedeemed() throws Exception {
        BillingClient.testSeller = payer(null);
        signIn();
        // An owned purchase in state 1 with no order id is listed by the query.
        BillingClient.testSeller.own(purchase("gem_small", "r1", null, 1));
        line(exec("call OOAPQuery"), "callback: onPurcharing(gem_small, ");
        List<String> out = exec("call OOAPPurchase gem_small 3 M1");
        // The purchase requests a new order carrying the mark and the player's passport id, then
        // verifies and reports onPayment.
        assertTrue(line(out, "server: /srv/getorder.ashx").contains("mark=M1, passportid=1"));
        assertTrue(line(out, "server: /pay/googleplay/callback.ashx").contains("orderid=TX00000001"));
        line(out, "event: Facebook pid_gem_small");
        line(out, "callback: onPayment(gem_small US$0.99 USD)");
        assertTrue(exec("call OOAPQuery").isEmpty());
    }

    @Test
    public void lostOrderIsSettledBeforeRedemptionAndNewPurchases() throws Exception {
        BillingClient.TestSeller seller = payer(null);
        signIn();
        pay("gem_small", "ORDER1");
        // The seller is installed only after ORDER1.
        BillingClient.testSeller = seller;
        seller.own(purchase("gem_large", "r1", null, 1));
        List<String> out = pay("gem_small", "ORDER2");
        line(out, "server: /srv/getorder.ashx");
        line(out, "checkOrderDone status=2 order=ORDER2");
        // A purchase that carries an order id is verified silently, before the owned gem_large
        // appears in a later query.
        seller.own(purchase("gem_small", "lost1", "TX00000001", 1));
        out = exec("call OOAPQuery");
        assertTrue(line(out, "server: /pay/googleplay/callback.ashx").contains("orderid=TX00000001"));
        assertNo(out, "callback:");
        line(exec("call OOAPQuery"), "callback: onPurcharing(gem_large, ");
        // An owned purchase in state 4 stops ORDER3 before any server call and before an order
        // result.
        seller.own(purchase("gem_small", "pending1", "TX00000002", 4));
        out = pay("gem_small", "ORDER3");
        assertNo(out, "server:");
        assertNo(out, "checkOrderDone");
    }

    @Test
    public void failedVerificationWaitsForRemedyOrCancels() throws Exception {
        BillingClient.testSeller = payer("gem_small");
        // Verification is made to fail with a 30-second order interval, so the order stays open.
        host.server.setOrderInterval(30);
        signIn();
        List<String> out = pay("gem_large", "ORDER1");
        line(out, "server: /pay/googleplay/callback.ashx");
        line(out, "toast: receipt does not match the order");
        // No checkOrderDone follows: the order is left for a later remedy.
        assertNo(out, "checkOrderDone");
        out = pay("gem_large", "ORDER2");
        // A second pay requests no new order and shows the same toast.
        assertNo(out, "server: /srv/getorder.ashx");
        line(out, "toast: receipt does not match the order");
        assertNo(out, "checkOrderDone");
        exec("logout");
        manager().remedy(true);
        // After logout, remedy cancels the open ORDER2 with status 3.
        line(exec("wait 0"), "checkOrderDone status=3 order=ORDER2");
        signIn();
        out = pay("gem_large", "ORDER3");
        assertNo(out, "server: /srv/getorder.ashx");
        line(out, "toast: receipt does not match the order");
        // After signing in again, the next pay is cancelled at once.
        line(out, "checkOrderDone status=3 order=ORDER3");
    }

    @Test
    public void orderIntervalIsClampedAndRemediesCounted() throws Exception {
        signIn();
        // Rows give the server interval, the expected interval field and the expected mTimes. 5 is
        // raised to 20, 45 is kept, and 0 and -1 pass through unchanged; mTimes is 10 for the
        // positive intervals and 9 for the others.
        int[][] cases = {{5, 20, 10}, {45, 45, 10}, {0, 0, 9}, {-1, -1, 9}};
        for (int[] c : cases) {
            host.server.setOrderInterval(c[0]);
            line(pay("gem_small", "O" + c[0]), "checkOrderDone status=3");
            assertEquals(c[1], field("interval"));
            assertEquals(c[2], field("mTimes"));
            manager().remedy(true);
            exec("wait 0");
        }
        assertEquals(9, field("mTimes"));
        exec("logout");
        manager().remedy(true);
        // Remedy after logout zeroes both fields.
        assertEquals(0, field("interval"));
        assertEquals(0, field("mTimes"));
    }

    @Test
    public void purchaseFlowResponseCodes() throws Exception {
        // An array, so the anonymous seller reads whatever value the loop sets.
        final int[] code = {0};
        BillingClient.testSeller = new BillingClient.TestSeller() {
            @Override
            public Purchase sell(SkuDetails skuDetails, String accountId, String orderId) {
                // With no purchase returned, the pay outcome comes from unpaidCode.
                return null;
            }

            @Override
            public int unpaidCode() {
                return code[0];
            }
        };
        signIn();
        // Rows give a response code and the toast text after "Something went wrong "; code 6 gives
        // neither a toast nor an order result.
        String[][] cases = {{"-1", "(05)."}, {"5", "(06). Please try again later."}, {"-3", "(07). Please try again later."},
                {"3", "(15-3)."}, {"6", null}};
        for (String[] c : cases) {
            code[0] = Integer.parseInt(c[0]);
            List<String> out = pay("gem_small", "O" + c[0]);
            if (c[1] == null) {
                assertNo(out, "toast:");
                assertNo(out, "checkOrderDone");
            } else {
                line(out, "checkOrderDone status=3 order=O" + c[0]);
                assertEquals("toast: Something went wrong " + c[1], line(out, "toast:"));
            }
        }
        // the details query fails (ERROR, no list)
        System.setProperty("billing.catalog", "missing.json");
        List<String> out = pay("gem_small", "O10");
        assertEquals("toast: Something went wrong (10). Please try again later.", line(out, "toast:"));
        line(out, "checkOrderDone status=3 order=O10");
    }

    @Test
    public void failedSetupBuildsANewManager() throws Exception {
        // An array, so setupCode reads the value changed later in the test.
        final int[] setup = {BillingClient.BillingResponseCode.SERVICE_DISCONNECTED};
        BillingClient.testSeller = new BillingClient.TestSeller() {
            @Override
            public Purchase sell(SkuDetails skuDetails, String accountId, String orderId) {
                return null;
            }

            @Override
            public int setupCode() {
                return setup[0];
            }
        };
        BillingManager first = manager();
        signIn();
        setup[0] = BillingClient.BillingResponseCode.OK;
        // Once setup succeeds, the factory returns a different manager.
        assertNotSame(first, manager());
        line(pay("gem_small", "ORDER1"), "checkOrderDone status=3 order=ORDER1");
    }

    @Test
    public void failedVerificationRequestCancels() throws Exception {
        final BillingClient.TestSeller paid = payer(null);
        BillingClient.testSeller = new BillingClient.TestSeller() {
            @Override
            public Purchase sell(SkuDetails skuDetails, String accountId, String orderId) {
                // The server stops while the sale is made, so the verification request goes to a
                // stopped server.
                host.server.stop();
                return paid.sell(skuDetails, accountId, orderId);
            }
        };
        host.server.setOrderInterval(0);
        signIn();
        List<String> out = pay("gem_small", "ORDER1");
        line(out, "toast: The payment could not be completed. Please try again later.");
        line(out, "checkOrderDone status=3 order=ORDER1");
    }
}
