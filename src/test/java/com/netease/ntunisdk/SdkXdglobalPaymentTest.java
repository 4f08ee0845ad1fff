/*
 * Checks the pay paths under the payment settings the local test server offers: the Google Play
 * route that creates an order, the catalogue query, and the third-pay web page under settings 1, 2
 * and 3. checkOrderDone status=3 ends the Play route and any close or cancel; status=2 follows the
 * web page's payment callback. Each test signs in before it pays.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import testing.HostTestCase;

public class SdkXdglobalPaymentTest extends HostTestCase {
    @Test
    public void checkOrderPlayRouteIsUnpaidAndThrottled() {
        signIn();
        List<String> out = pay("nope", "ORDER1");
        // An unknown product ends with the toast code 10 and status 3, with no server request
        // made.
        line(out, "toast: Something went wrong (10). Please try again later.");
        line(out, "checkOrderDone status=3 order=ORDER1");
        assertNo(out, "server:");
        // A second pay right after the first prints nothing: it is throttled.
        assertTrue(exec("pay gem_small ORDER2").isEmpty());
        // Switching to ar must not change the order's amount or currency: 0.99 USD goes out as
        // 990000, the same priceAmount the query reports for US$0.99.
        exec("extend {\"methodId\":\"setLanguage\",\"langID\":\"ar\"}");
        out = pay("gem_small", "ORDER3");
        String order = line(out, "server: /srv/getorder.ashx");
        assertTrue(order, order.contains("amount=990000, appid=20001, currency=USD") && order.contains("level=5, mark=ORDER3"));
        line(out, "checkOrderDone status=3 order=ORDER3");
    }

    @Test
    public void querySkuDetailsListsCatalogueItems() {
        String done = line(exec("query gem_small,gem_large,nope"), "querySkuDetailsDone");
        assertTrue(done.contains("sku=gem_small, type=inapp, price=US$0.99, priceAmount=990000, currency=USD"));
        assertTrue(done.contains("sku=gem_large, type=inapp, price=US$9.99"));
        assertFalse(done.contains("nope"));
    }

    @Test
    public void thirdPayTwoPaysOnTheWebPage() throws Exception {
        // With 2 as the first setting, pay opens the third-pay web page directly, with the
        // product, order mark and level appended to the url.
        host.server.setPaymentSettings(2, 0, 0);
        signIn();
        String web = line(pay("gem_small", "ORDER1"), "web: ");
        assertTrue(web.contains("/page/thirdpay.html?appid=20001&uid=1") && web.endsWith("&svrId=1&productid=gem_small&mark=ORDER1&level=5"));
        line(exec("tap comet://sdk_payment_callback"), "checkOrderDone status=2 order=ORDER1");
        pay("gem_small", "ORDER2");
        // Closing the page instead of paying gives status 3.
        line(exec("click close"), "checkOrderDone status=3 order=ORDER2");
        List<String> out = exec("query nope");
        // Under setting 2, query goes to the third-pay product list, whose reply brings gem_large
        // even though only nope was asked for.
        line(out, "server: /pay/thirdpay/products.ashx {appid=20001}");
        assertTrue(line(out, "querySkuDetailsDone").contains("sku=gem_large"));
    }

    @Test
    public void thirdPayOneAndThreeAboveTheLevel() throws Exception {
        host.server.setPaymentSettings(1, 4, 0);
        signIn();
        // With settings 1, 4, 0 and level 5, a chooser dialog offers both routes.
        line(pay("gem_small", "ORDER1"), "dialog: Choose a payment method |  | [Google Play, Other payment methods]");
        List<String> out = exec("click Google Play");
        line(out, "server: /srv/getorder.ashx");
        line(out, "checkOrderDone status=3 order=ORDER1");
        pay("gem_small", "ORDER2");
        assertTrue(line(exec("click Other payment methods"), "web: ").contains("productid=gem_small&mark=ORDER2&level=5"));
        line(exec("tap comet://sdk_payment_callback"), "checkOrderDone status=2 order=ORDER2");
        pay("gem_small", "ORDER3");
        // Cancelling the chooser is handled like a close: the following wait reports status 3.
        ShadowDialog.getLatestDialog().cancel();
        line(exec("wait 0"), "checkOrderDone status=3 order=ORDER3");
        // At grade 4, the same settings skip the chooser and go straight to the Play order.
        exec("set USERINFO_GRADE 4");
        line(pay("gem_small", "ORDER4"), "server: /srv/getorder.ashx");

        host.server.setPaymentSettings(3, 4, 0);
        exec("logout", "login", "tap comet://sdk_web_login?type=guest", "set USERINFO_GRADE 5");
        // Under setting 3, a guest gets the web page with an empty product id and mark and
        // level=1, and the callback tap still reports ORDER5 as paid.
        assertTrue(line(pay("gem_small", "ORDER5"), "web: ").contains("productid=&mark=&level=1"));
        line(exec("tap comet://sdk_payment_callback"), "checkOrderDone status=2 order=ORDER5");
    }
}
