/*
 * Checks that EventHelper sends each event once unless its name starts with "dup". It also checks
 * the sign-in events chosen by how long ago the app was first used. AppsFlyer lines are the ones
 * counted. Since every test starts a fresh host, events sent in one test do not suppress those in
 * another.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testing.HostTestCase;

/** Deduplication of events (EventHelper, the dup prefix) and the login-time events. */
public class ThirdPartyEventsTest extends HostTestCase {

    /**
     * Counts AppsFlyer lines only; the dedup checks in this file count these lines.
     */
    private static long sent(List<String> out) {
        return out.stream().filter(l -> l.startsWith("event: AppsFlyer")).count();
    }

    @Test
    public void eventsSentOnceUnlessNamedDup() {
        exec("call setAppInfo 20001 demo-app-key demo-fuid");
        for (String name : new String[]{"e1", "xdup", "dup_e", "dup"}) {
            assertEquals(name, 1, sent(exec("call evtTrack " + name)));
            // On the second send, only names that start with "dup" go out again: "dup_e" and "dup"
            // are sent again, while "e1" and "xdup" are dropped.
            assertEquals(name, name.startsWith("dup") ? 1 : 0, sent(exec("call evtTrack " + name)));
        }
        exec("achievement a1 1");
        // Repeating an unlocked achievement still reaches Facebook but neither AppsFlyer nor
        // Firebase.
        List<String> out = exec("achievement a1 1");
        line(out, "event: Facebook fb_mobile_achievement_unlocked");
        assertEquals(0, sent(out));
        assertNo(out, "event: Firebase");
        assertTrue(exec("call evtTrack af_achievement_unlocked").isEmpty());
    }

    @Test
    public void loginTimeBands() {
        exec("set SPLASH 0", "init");
        // Seconds since first use: 3600 is under two hours and sends nothing. 259260 is 72 hours
        // plus 60 seconds, past the 48-hour band. 7300 falls in the two-hour band, but signin_2
        // was already sent earlier in this test, so it is deduplicated.
        long[] ago = {3600, 7200, 14400, 30000, 86400, 172800, 259260, 7300};
        String[] event = {null, "signin_2", "signin_4", "signin_8", "signin_24", "signin_48", null, null};
        for (int i = 0; i < ago.length; i++) {
            RuntimeEnvironment.getApplication().getSharedPreferences("txwy_passport", 0).edit()
                    .putLong(Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000 - ago[i]).commit();
            List<String> out = exec("login", "tap comet://sdk_web_login?type=guest");
            line(out, "loginDone 0");
            if (event[i] == null) assertNo(out, "event: AppsFlyer signin_");
            else line(out, "event: AppsFlyer " + event[i] + " {}");
        }
    }
}
