/*
 * Drives the plug-in through scripted host commands and checks the lines each step prints. It
 * covers init, sign-in through the web page, uid and session, logout, switch, the user centre,
 * level and achievement events, extendFunc methods and the permission result. Many tests run init
 * with SPLASH set to 0, which leaves out the splash dialog that the first test expects. GUEST and
 * ALICE are the two sign-in taps the web page sends.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import testing.HostTestCase;

/** The plug-in's account calls, as the example host makes them. */
public class SdkXdglobalAccountTest extends HostTestCase {
    /**
     * A tap on the sign-in callback link: type=guest signs in with no name or password, while
     * ALICE uses type=pwd with a name and a password.
     */
    static final String GUEST = "tap comet://sdk_web_login?type=guest";
    static final String ALICE = "tap comet://sdk_web_login?type=pwd&name=alice&pwd=secret";

    @Test
    public void initSplashThenFinishInitAndLanguage() {
        // The language is set before init. The next manager call must show the sign-in toast in
        // Traditional Chinese, the same message the English run in
        // managerOpensUserCentreOnlyWhenSignedIn shows.
        List<String> out = exec("set LANGUAGE_CODE zh-TW", "init");
        line(out, "dialog:");
        line(out, "finishInit 0");
        line(out, "event: TapDB init {appId=tapdb-demo, channel=demo-fuid");
        assertEquals("toast: 請先登入。", line(exec("manager"), "toast:"));
        // A second init with SPLASH 0 and English must still finish with code 0 but show no
        // dialog.
        out = exec("set LANGUAGE_CODE en", "set SPLASH 0", "init");
        line(out, "finishInit 0");
        assertNo(out, "dialog:");
    }

    @Test
    public void loginOpensSignInPageAndGuestSignsIn() {
        List<String> out = exec("set SPLASH 0", "init", "login");
        // login opens MainActivity with type=login for request code 1, and the page loads from the
        // local test server.
        line(out, "started: com.soldevel.passport.model.MainActivity [reviewMode=false, type=login] (for result 1)");
        line(out, "web: https://127.0.0.1:");
        out = exec(GUEST);
        // The sign-in request must carry appid=20001, and it must come before loginDone 0 and the
        // page finishing.
        assertTrue(line(out, "server: /user/login.ashx").contains("appid=20001"));
        line(out, "loginDone 0");
        line(out, "finished: com.soldevel.passport.model.MainActivity");
    }

    @Test
    public void uidAndSessionBeforeAndAfterSignIn() {
        // Before any sign-in, uid is an empty quoted string and session is not_login.
        assertEquals("uid: \"\"", line(exec("uid"), "uid:"));
        assertEquals("session: not_login", line(exec("session"), "session:"));
        signIn(ALICE);
        // After sign-in, uid is digits in quotes and session is 32 lowercase hex characters.
        assertTrue(line(exec("uid"), "uid:").matches("uid: \"\\d+\""));
        assertTrue(line(exec("session"), "session:").matches("session: [0-9a-f]{32}"));
    }

    @Test
    public void logoutSignsOutAndResets() {
        signIn(GUEST);
        line(exec("logout"), "logoutDone 0");
        assertEquals("uid: \"\"", line(exec("uid"), "uid:"));
        assertEquals("session: not_login", line(exec("session"), "session:"));
        // After logout, getPassportInfo also returns null, besides uid and session resetting.
        assertEquals("return: null", line(exec("call getPassportInfo"), "return:"));
    }

    @Test
    public void switchSignsInAgainOrEndsSignedOut() {
        signIn(GUEST);
        String guest = line(exec("uid"), "uid:");
        line(exec("switch"), "started: com.soldevel.passport.model.MainActivity");
        line(exec(ALICE), "loginDone 0");
        // Signing in as ALICE through switch must give a uid that differs from the guest's.
        assertNotEquals(guest, line(exec("uid"), "uid:"));
        exec("switch");
        // Leaving the switch page with back ends signed out: logoutDone 0 appears, no loginDone
        // does, and uid is empty again.
        List<String> out = exec("back");
        line(out, "logoutDone 0");
        assertNo(out, "loginDone");
        assertEquals("uid: \"\"", line(exec("uid"), "uid:"));
    }

    @Test
    public void managerOpensUserCentreOnlyWhenSignedIn() {
        exec("set SPLASH 0", "init");
        List<String> out = exec("manager");
        assertEquals("toast: Please sign in first.", line(out, "toast:"));
        assertNo(out, "started:");
        exec("login", ALICE);
        // Non-digits are stripped so the uid can be matched inside the user-centre url: uid: "42"
        // becomes 42.
        String uid = line(exec("uid"), "uid:").replaceAll("\\D", "");
        out = exec("manager");
        line(out, "started: com.soldevel.passport.model.MainActivity [nickname=Tester, svrId=1, type=userCenter");
        line(out, "web: https://127.0.0.1:" + host.server.getPort() + "/page/usercenter.html?appid=20001&uid=" + uid + "&sid=");
    }

    @Test
    public void userInfoAndAchievementReachEachBackEnd() {
        exec("set SPLASH 0", "init");
        List<String> out = exec("userinfo");
        // One userinfo call must send level 5 to each of the four back ends, and server 1 to two
        // of them.
        line(out, "event: TapDB setServer {server=1}");
        line(out, "event: TapDB setLevel {level=5}");
        line(out, "event: AppsFlyer af_level_achieved {af_level=5}");
        line(out, "event: Facebook fb_mobile_level_achieved {fb_level=5, svrid=1}");
        line(out, "event: Firebase level_up {level=5}");
        out = exec("achievement a1 1");
        // The achievement events carry the values evtUnlockedAchievement and ACHIEVEMENT_ID, not
        // the a1 and 1 passed in.
        line(out, "event: Facebook fb_mobile_achievement_unlocked {fb_description=evtUnlockedAchievement}");
        line(out, "event: AppsFlyer af_achievement_unlocked {af_achievement_id=ACHIEVEMENT_ID}");
        line(out, "event: Firebase unlock_achievement {achievement_id=ACHIEVEMENT_ID}");
    }

    @Test
    public void extendFuncMethods() {
        exec("set SPLASH 0", "init");
        List<String> out = exec("extend {\"methodId\":\"evtCompletedTutorial\"}");
        line(out, "event: Firebase tutorial_complete");
        line(out, "extendFuncCall {\"methodId\":\"evtCompletedTutorial\"}");
        line(exec("extend {\"methodId\":\"evtTrack\",\"eventName\":\"e1\"}"), "event: AppsFlyer e1 {}");
        // An unknown methodId must print nothing at all.
        assertTrue(exec("extend {\"methodId\":\"nothing\"}").isEmpty());
        // BUGREPORT opens MainActivity with type=bugReport, and back closes it before the language
        // calls.
        line(exec("extend {\"methodId\":\"BUGREPORT\"}"), "started: com.soldevel.passport.model.MainActivity [nickname=Tester, svrId=1, type=bugReport");
        exec("back");
        // setLanguage through extend switches the toast language as set LANGUAGE_CODE does; en is
        // set back at the end.
        exec("extend {\"methodId\":\"setLanguage\",\"langID\":\"zh-TW\"}");
        assertEquals("toast: 請先登入。", line(exec("manager"), "toast:"));
        exec("extend {\"methodId\":\"setLanguage\",\"langID\":\"en\"}");
    }

    @Test
    public void permissionResultSavesDeviceIdForOrders() {
        signIn(ALICE);
        // Before the permission result, the order request carries an empty device_id.
        assertTrue(line(exec("pay gem_small"), "server: /srv/getorder.ashx").contains("device_id=,"));
        exec("permissions 1");
        // This pay comes right after the first one, which the payment tests show would be
        // throttled, hence unthrottled; device_id must now be an id of hex digits and dashes at
        // least 8 long.
        List<String> out = unthrottled("pay gem_small");
        assertTrue(line(out, "server: /srv/getorder.ashx").matches(".*device_id=[0-9a-f-]{8,},.*"));
        // Lifecycle commands run afterwards must print no error line.
        for (String c : new String[]{"resume", "stop", "result 5 -1"}) assertNo(exec(c), "error:");
    }
}
