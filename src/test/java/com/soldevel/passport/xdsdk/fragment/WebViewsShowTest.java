package com.soldevel.passport.xdsdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testing.HostTestCase;

public class WebViewsShowTest extends HostTestCase {
    /**
     * Start of the line printed when the page's MainActivity finishes; the result code is
     * appended.
     */
    private static final String CLOSED = "finished: com.soldevel.passport.model.MainActivity result ";
    /**
     * The toast given for sign-in and bind types that this build does not offer.
     */
    private static final String NO_SIGN_IN = "toast: This sign-in method isn't available here.";

    /**
     * Looks the id up by name in the current top activity, so it finds the views of whatever page
     * is open.
     */
    private View view(String id) {
        Activity top = host.top();
        return top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
    }

    /**
     * Returns the first broadcast sent with that action, or null if none was sent.
     */
    private Intent broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void backButtonsCancelAWebPayment() {
        exec("call payWithWeb 1 m 1");
        // System back on a web payment reports the cancel with its mark and closes with result 0.
        List<String> out = exec("back");
        line(out, "callback: txwyPayCancelled(m)");
        line(out, CLOSED + "0");
        exec("call payWithWeb 1 m 1");
        line(exec("click back"), "callback: txwyPayCancelled(m)");
        exec("call navigate https://example.org/");
        // Closing a plain page prints only the finish line, with no payment cancel.
        assertEquals("[" + CLOSED + "0]", exec("click close").toString());
    }

    @Test
    public void loadErrorAndFileChooser() {
        exec("call navigate https://example.org/");
        WebView web = (WebView) view("wv_webview_show");
        // Fires a load error through the page's own WebViewClient; the error text then shows, and
        // tapping it closes the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://example.org/");
        line(exec("click The network is not available. Tap to go back."), CLOSED + "0");
        exec("call navigate https://example.org/");
        WebView page = (WebView) view("wv_webview_show");
        Uri[][] chosen = new Uri[1][];
        // The file callback stores whatever the page is given. wait 0 lets the chooser start, and
        // the result fed back below must reach this callback.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, v -> chosen[0] = v, null);
        line(exec("wait 0"), "started: android.intent.action.CHOOSER");
        shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        assertEquals("content://pics/1", chosen[0][0].toString());
    }

    @Test
    public void linksCloseThePage() {
        exec("call navigate https://example.org/");
        line(exec("tap comet://sdk_webview_close"), CLOSED + "0");
        exec("call navigate https://example.org/");
        // The question callback closes with -1, the close link with 0.
        line(exec("tap comet://sdk_question_callback"), CLOSED + "-1");
    }

    @Test
    public void signInPageLinks() {
        exec("init", "login");
        for (String t : new String[]{"fb", "gg", "tw"}) line(exec("tap comet://sdk_web_login?type=" + t), NO_SIGN_IN);
        exec("tap comet://sdk_web_login?type=pwd&name=alice&pwd=wrong");
        // The queue link repeats the last password sign-in with the same name and password,
        // reloads the sign-in page, and broadcasts SIGNIN_WITH_QUEUE carrying inType.
        List<String> out = exec("tap cometid://signin_with_queue?inType=1");
        line(out, "server: /user/login.ashx {appid=20001, format=json, name=alice, pwd=wrong, type=pwd}");
        assertTrue(line(out, "web: ").endsWith("/page/login.html"));
        assertEquals("1", broadcast("SIGNIN_WITH_QUEUE").getStringExtra("inType"));
        assertTrue(line(exec("tap comet://sdk_webview_dismiss"), "web: ").endsWith("/page/login.html"));
        exec("tap comet://sdk_web_login?type=guest", "login");
        out = exec("tap comet://sdk_comet_close_reiap");
        // This link restarts MainActivity with autologin for result 1, signs in again with the
        // saved token, and answers 0.
        line(out, "started: com.soldevel.passport.model.MainActivity [autologin=true] (for result 1)");
        line(out, "server: /user/login.ashx {appid=20001, format=json, token=");
        line(out, "loginDone 0");
    }

    @Test
    public void pageLinksPromptBindAndOpen() {
        exec("call navigate https://example.org/");
        // Each pair maps a link to the page function it calls, with 'ok' as the argument; null
        // means the function has the link's own name, and should_take_photos calls
        // sdk_should_take_snapshot_new.
        String[][] prompts = {{"should_take_photos", "should_take_snapshot_new"}, {"should_guest_bind_facebook", null},
                {"should_guest_bind_google", null}, {"should_guest_bind_twitter", null}, {"should_take_reiap_button", null}};
        for (String[] p : prompts) {
            assertEquals("[web: javascript:sdk_" + (p[1] == null ? p[0] : p[1]) + "('ok');]", exec("tap comet://sdk_" + p[0]).toString());
        }
        for (String p : new String[]{"facebook", "google", "twitter"}) line(exec("tap comet://sdk_guest_bind_" + p), NO_SIGN_IN);
        line(exec("tap comet://sdk_request_photos"), "started: android.intent.action.GET_CONTENT (for result");
        // Stores platform_uid in preferences and broadcasts PASSPORT_UPDATED.
        exec("tap comet://sdk_bind_phone?platform_uid=77");
        assertEquals("77", SP.getString(host.game, Constants.WEGAMES_PLATFORM_UID, ""));
        assertTrue(broadcast("PASSPORT_UPDATED") != null);
        // This link prints nothing.
        assertTrue(exec("tap comet://switch_cafe_widget").isEmpty());
        // A link marked sdk_target_outside opens outside the app; one ending in
        // _withoutheader.html stays inside with the header hidden.
        line(exec("tap https://example.org/a?sdk_target_outside"), "started: android.intent.action.VIEW https://example.org/a?sdk_target_outside");
        line(exec("tap https://example.org/b#_withoutheader.html"), "web: https://example.org/b#_withoutheader.html");
        assertEquals(View.GONE, view("head").getVisibility());
        assertTrue(line(exec("tap comet://sdk_webview_terms"), "web: ").endsWith("/page/terms.html"));
        exec("back");
        // Back from the terms page returns to the web view that was shown before.
        assertTrue(view("wv_webview_show").isShown());
    }

    @Test
    public void pageLinksThatLeave() {
        exec("init", "login", "tap comet://sdk_web_login?type=guest", "call navigate https://example.org/");
        line(exec("tap comet://sdk_comet_reiap?pid=gem_small&sid=1&mark=m&level=1"), "server: /srv/getorder.ashx");
        // Quitting from the page signs out, so the info is null, and finishes the game's activity.
        exec("tap comet://sdk_web_game_quit");
        line(exec("call getPassportInfo"), "return: null");
        assertTrue(host.game.isFinishing());
    }

    @Test
    public void paidReiapPageClosedBeforeTheReload() {
        // A seller that pays every purchase flow, so the page's reiap reaches the payment
        // callback.
        BillingClient.testSeller = payer(null);
        signIn();
        exec("call navigate https://example.org/");
        // The sign-in tap set the throttle, so it is cleared for this tap to go through.
        line(unthrottled("tap comet://sdk_comet_reiap?pid=gem_small&sid=1&mark=m&level=1"), "server: /pay/googleplay/callback.ashx");
        line(exec("click close"), CLOSED + "0");
        // Waiting past 3100 ms after the close prints nothing.
        assertTrue(exec("wait 3100").isEmpty());
    }
}
