/*
 * Checks SDKTxwyPassport's payment paths against the test server. A product purchase gets an
 * order, then a cancel when no seller pays. Web payment pages report a payment or a cancel through
 * their links and close button. Inventory lookup drops unknown products. CbtActivity makes the SDK
 * read txwy_cbt_payment as "true", and the test then checks that a purchase stops after the order
 * request.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.soldevel.passport.sdk.billing.SkuDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testing.HostTestCase;

public class SDKTxwyPassportPaymentTest extends HostTestCase {
    /** An app whose config says txwy_cbt_payment "true" (a string resource, fixed at build). */
    public static class CbtActivity extends Activity {
        /**
         * Built on the first getResources call and reused afterwards, so the SDK always sees the
         * same overriding instance.
         */
        private Resources res;

        @Override
        public Resources getResources() {
            if (res == null) {
                Resources r = super.getResources();
                // Uses the same assets, metrics and configuration, and overrides only getString,
                // matched by entry name, so every other string is unchanged.
                res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "txwy_cbt_payment".equals(getResourceEntryName(id)) ? "true" : super.getString(id);
                    }
                };
            }
            return res;
        }
    }

    @Test
    public void paymentCalls() throws Exception {
        host.server.setPaymentSettings(0, 0, 7);
        signIn();
        // No test seller is set here, so after the server returns an order the purchase ends as
        // cancelled with mark M1.
        List<String> out = exec("call payWithProductIDv2 gem_small 1 M1 5");
        line(out, "server: /srv/getorder.ashx");
        line(out, "callback: txwyPayCancelled(M1)");
        exec("call payWithWeb 7 M2 2");
        line(exec("tap comet://sdk_payment_callback"), "callback: txwyDidPay(, 0, , 1, M2)");
        // With only a server id given, the page URL carries an empty productid and mark, and level
        // 1.
        assertTrue(line(exec("call payWithWeb 8"), "web: ").endsWith("&svrId=8&productid=&mark=&level=1"));
        // This call gave no mark, so the cancel reports M2, the mark of the earlier web payment.
        line(exec("click close"), "callback: txwyPayCancelled(M2)");
        // With these server settings, server 5 does not support web payment and server 7 does.
        assertEquals("return: false", line(exec("call isSupportWebPayment 5"), "return:"));
        assertEquals("return: true", line(exec("call isSupportWebPayment 7"), "return:"));
        // The unknown id "nope" is dropped; on its own it yields an empty list.
        line(exec("call googleInventory 1 gem_large,nope M3"), "callback: txwyDidInventory([gem_large US$9.99 USD])");
        line(exec("call googleInventory 1 nope M4"), "callback: txwyDidInventory()");
    }

    @Test
    public void cbtPaymentOnlyGetsAnOrder() {
        signIn();
        // The CBT activity is passed to the static call directly instead of going through a host
        // command.
        Activity cbt = Robolectric.buildActivity(CbtActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        SDKTxwyPassport.payWithProductID(cbt, "gem_large", "1", "M1", 5, new SDKTxwyPassport.PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                heard.add("paid " + skuDetail);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        // Runs pending work so the order request completes before the checks.
        List<String> out = exec("wait 0");
        assertTrue(line(out, "server: /srv/getorder.ashx").contains("amount=1, appid=20001, currency=tw"));
        assertNo(out, "server: /pay");
        // The listener hears onPayment with null details and no call to the /pay endpoint, since
        // the order request is as far as CBT goes.
        assertEquals("[paid null]", heard.toString());
    }

    @Test
    public void ooapWithNothingOwned() {
        signIn();
        // With nothing owned, both the query and the purchase print nothing.
        assertTrue(exec("call OOAPQuery").isEmpty());
        assertTrue(exec("call OOAPPurchase gem_small 1 M1").isEmpty());
    }
}
