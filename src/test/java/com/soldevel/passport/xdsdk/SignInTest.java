package com.soldevel.passport.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testing.HostTestCase;

/** The sign-in screen's handling of the server's replies, the answer to the sign-in, and the request signature. */
public class SignInTest extends HostTestCase {
    /**
     * Start of the sign-in link; each test appends the type and that type's fields.
     */
    private static final String LOGIN = "tap comet://sdk_web_login?type=";

    /**
     * Counts exact matches, so a duplicate loginDone is caught, which line() would not do.
     */
    private static long count(List<String> out, String text) {
        return out.stream().filter(text::equals).count();
    }

    @Test
    public void refusedSignInKeepsPageAndClosingAnswersOnce() {
        exec("set SPLASH 0", "init", "login");
        List<String> out = exec(LOGIN + "pwd&name=alice&pwd=bad");
        assertEquals("toast: wrong name or password", line(out, "toast:"));
        assertNo(out, "finished:");
        assertNo(out, "loginDone");
        assertEquals("toast: wrong phone or code", line(exec(LOGIN + "phone&phone=0912345678&captcha=9"), "toast:"));
        out = exec("click close");
        // Closing the page answers 10 exactly once and shows no dialog.
        assertEquals(1, count(out, "loginDone 10"));
        assertNo(out, "dialog:");
        out = exec("login", LOGIN + "guest");
        assertEquals(1, count(out, "loginDone 0"));
        // A later guest sign-in answers 0 once and does not repeat the earlier 10.
        assertNo(out, "loginDone 10");
    }

    @Test
    public void codeNeededThenTokenAndContinue() {
        // alice must enter code 77 before the server accepts her password.
        host.server.setCaptcha("alice", "77");
        exec("set SPLASH 0", "init", "login");
        // Instead of signing in, the server sends the page to its captcha page on the local test
        // port.
        line(exec(LOGIN + "pwd&name=alice&pwd=secret"), "web: https://127.0.0.1:" + host.server.getPort() + "/page/captcha.html");
        List<String> out = exec("tap comet://sdk_web_captcha?code=77");
        assertTrue(line(out, "server: /user/login.ashx").contains("captcha=77"));
        line(out, "loginDone 0");
        String uid = line(exec("uid"), "uid:");
        // The token that the sign-in saved in the txwy_passport preferences.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("txwy_passport", 0).getString(Constants.TOKEN, "");
        exec("logout", "login");
        // replaceAll keeps only the digits of the "uid: ..." line for the link.
        line(exec(LOGIN + "token&userid=" + uid.replaceAll("\\D", "") + "&token=" + token), "loginDone 0");
        assertEquals(uid, line(exec("uid"), "uid:"));
        // The continue link signs in again as the same user and answers once.
        out = exec("login", "tap comet://sdk_webview_signin_continue");
        assertEquals(1, count(out, "loginDone 0"));
        assertEquals(uid, line(exec("uid"), "uid:"));
    }

    @Test
    public void requestsAreSignedWithTheAppKey() {
        // The password holds a space, &, + and é, so the link below carries it percent-encoded in
        // UTF-8, and the server must read it back exactly.
        host.server.addAccount("bob", "p w&d+é");
        exec("set SPLASH 0", "init", "login");
        line(exec(LOGIN + "pwd&name=bob&pwd=p%20w%26d%2B%C3%A9"), "loginDone 0");
        // After init with a wrong key, the server refuses the request's signature.
        exec("set APP_KEY wrong-key", "init", "login");
        List<String> out = exec(LOGIN + "guest");
        assertEquals("toast: bad sign", line(out, "toast:"));
        assertNo(out, "loginDone");
        // The right key with appid 20002 is refused too.
        exec("set APP_KEY demo-app-key", "set APPID 20002", "init");
        assertEquals("toast: bad sign", line(exec(LOGIN + "guest"), "toast:"));
    }
}
