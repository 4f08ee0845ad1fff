package testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import example.Host;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Runs each test against the example host, as a person would: the same settings file, the same
 * commands, the printed lines checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTestCase {
    protected Host host;

    @Before
    public void startHost() throws Exception {
        SDKTxwyPassport.lastClick = 0;
        host = new Host();
        host.start("examples/host.properties");
    }

    @After
    public void stopHost() throws Exception {
        host.close();
        BillingClient.testSeller = null;
        // the billing singleton outlives a test's activity: end it as the app's exit would
        Field manager = BillingManager.class.getDeclaredField("mBillingManager");
        manager.setAccessible(true);
        if (manager.get(null) != null) ((BillingManager) manager.get(null)).destroy();
        manager.set(null, null);
    }

    protected static Purchase purchase(String sku, String token, String orderId, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + (orderId == null ? "" : ",\"obfuscatedProfileId\":\"" + orderId + "\"") + "}", "sig");
    }

    /** Pays every purchase flow, with the given product (null: the one asked for). */
    protected static BillingClient.TestSeller payer(final String sku) {
        return new BillingClient.TestSeller() {
            private int n;

            @Override
            public Purchase sell(SkuDetails skuDetails, String accountId, String orderId) {
                try {
                    return purchase(sku == null ? skuDetails.getSku() : sku, "tok" + ++n, orderId, 1);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Runs the commands one after another and returns what the last one printed. */
    protected List<String> exec(String... commands) {
        List<String> out = null;
        for (String command : commands) out = host.exec(command);
        return out;
    }

    /** Signs in as a guest, as a person does on the sign-in page. */
    protected void signIn() {
        signIn("tap comet://sdk_web_login?type=guest");
    }

    /** Signs in with the given tap on the sign-in page. */
    protected List<String> signIn(String tap) {
        return exec("set SPLASH 0", "init", "login", tap);
    }

    /** A command past the three-second throttle of repeated taps. */
    protected List<String> unthrottled(String command) {
        SDKTxwyPassport.lastClick = 0;
        return exec(command);
    }

    /** An order, past the throttle. */
    protected List<String> pay(String sku, String order) {
        return unthrottled("pay " + sku + " " + order);
    }

    /** The first printed line that starts with prefix; fails when there is none. */
    protected static String line(List<String> out, String prefix) {
        for (String l : out) if (l.startsWith(prefix)) return l;
        fail("no line starting with \"" + prefix + "\" in " + out);
        return null;
    }

    protected static boolean has(List<String> out, String prefix) {
        for (String l : out) if (l.startsWith(prefix)) return true;
        return false;
    }

    protected static void assertNo(List<String> out, String prefix) {
        assertTrue("unexpected \"" + prefix + "\" in " + out, !has(out, prefix));
    }
}
