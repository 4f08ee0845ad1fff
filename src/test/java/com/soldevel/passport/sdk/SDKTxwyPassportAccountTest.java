/*
 * Drives SDKTxwyPassport's static account, analytics and push-message switch calls through the
 * host's text commands, and checks the lines the host prints. Each test gets a fresh host from
 * HostTestCase, so sign-in state starts empty in every test.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import testing.HostTestCase;

/** Sign-in variants, analytics calls and the Firebase message switch through SDKTxwyPassport's static calls. */
public class SDKTxwyPassportAccountTest extends HostTestCase {

    @Test
    public void signInVariantsAndPassportInfo() {
        exec("call setAppInfo 20001 demo-app-key demo-fuid zh-TW");
        // Before any sign-in, userCenter only shows a toast, and its text is in the zh-TW language
        // passed to setAppInfo just above.
        assertEquals("toast: 請先登入。", line(exec("call userCenter 1 Tester 1"), "toast:"));
        exec("call setLanguage en");
        // With nobody signed in, the passport info is null.
        assertEquals("return: null", line(exec("call getPassportInfo"), "return:"));
        // line() serves as an assertion here: the review-mode sign-in must start MainActivity with
        // reviewMode=true and type=login.
        line(exec("call signInWithReviewMode"), "started: com.soldevel.passport.model.MainActivity [reviewMode=true, type=login]");
        line(exec("tap comet://sdk_web_login?type=guest"), "callback: txwyDidPassport()");
        // After the guest sign-in, the info holds a numeric uid and a sid of 32 lowercase hex
        // digits.
        assertTrue(line(exec("call getPassportInfo"), "return:").matches("return: uid=\\d+ sid=[0-9a-f]{32}"));
    }

    @Test
    public void analyticsCalls() {
        exec("call setAppInfo 20001 demo-app-key demo-fuid");
        // A single trackAccount call sends level 9 to all three analytics services.
        List<String> out = exec("call trackAccount 2 9");
        line(out, "event: TapDB setLevel {level=9}");
        line(out, "event: AppsFlyer af_level_achieved {af_level=9}");
        line(out, "event: Firebase level_up {level=9}");
        line(exec("call evtCompletedTutorial"), "event: AppsFlyer af_tutorial_completion");
        line(exec("call evtUnlockedAchievement"), "event: Firebase unlock_achievement");
        // A free-form event goes to Facebook as an achievement with the name as its description,
        // and to Firebase under its own name with no parameters.
        out = exec("call evtTrack e2");
        line(out, "event: Facebook fb_mobile_achievement_unlocked {fb_description=e2}");
        line(out, "event: Firebase e2 {}");
    }

    @Test
    public void firebaseSwitchDefaultsToConfigUntilStored() {
        assertEquals("return: true", line(exec("call isFirbaseMessageSwitchOpen"), "return:"));
        // Storing false and then signing out checks that the stored choice outlives the sign-out.
        exec("call firebaseMessageSwitch false", "call signOut");
        assertEquals("return: false", line(exec("call isFirbaseMessageSwitchOpen"), "return:"));
        assertEquals("return: false", line(exec("call getFirbaseMessageSwitchState"), "return:"));
    }
}
