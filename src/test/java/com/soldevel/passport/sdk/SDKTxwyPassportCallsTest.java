/*
 * Exercises SDKTxwyPassport's share, page-opening, permission and OBB-check calls through host
 * commands. A share starts a SEND intent. The host's "result" command with request code 64207
 * feeds that intent's outcome back, and the SDK turns it into a txwyDidFeed callback. Repeated
 * taps within three seconds are throttled through SDKTxwyPassport.lastClick, so call() clears it
 * before each share that must go through. The OBB tests write a real file in the shadow OBB
 * directory, then check it against a given size or MD5.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testing.HostTestCase;

public class SDKTxwyPassportCallsTest extends HostTestCase {
    /**
     * Start of the line printed when PermissionsActivity opens; each test appends the extras and
     * request code it expects.
     */
    private static final String PERMS = "started: com.soldevel.passport.xdsdk.permission.PermissionsActivity";

    /**
     * Clears the tap throttle before running, so consecutive shares in one test are not dropped.
     */
    private List<String> call(String args) {
        return unthrottled("call " + args);
    }

    @Test
    public void passportSharesHandOff() {
        // With no other share app installed, the link goes to the Facebook app as plain text.
        line(call("feedWithLink hi https://example.org/x"), "started: android.intent.action.SEND com.facebook.katana [android.intent.extra.TEXT=hi https://example.org/x]");
        // -1 is Activity.RESULT_OK, which reports success.
        line(exec("result 64207 -1"), "callback: txwyDidFeed(success)");
        // exec leaves the throttle set by the share above, so this second share, made within three
        // seconds, prints nothing.
        assertTrue(exec("call feedWithImage x").isEmpty());
        line(call("feedWithImage x"), "started: android.intent.action.SEND com.facebook.katana [android.intent.extra.STREAM=content://com.soldevel.passport.share/");
        // 0 is Activity.RESULT_CANCELED, which reports cancel.
        line(exec("result 64207 0"), "callback: txwyDidFeed(cancel)");
        // Without the Twitter app, twitterFeed falls back to the Facebook app and sends only the
        // text; the image argument is not attached.
        line(call("twitterFeed hi https://example.org/x#FEED_WITH_FACEBOOK x"), "started: android.intent.action.SEND com.facebook.katana [android.intent.extra.TEXT=hi https://example.org/x#FEED_WITH_FACEBOOK]");
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        // Registering this package in the shadow package manager makes twitterFeed target that
        // app.
        shadowOf(host.game.getPackageManager()).installPackage(twitter);
        String sent = line(call("twitterFeed hi https://example.org/y x"), "started: android.intent.action.SEND com.twitter.android");
        // Once the app is present, the SDK sends both the image stream and the text.
        assertTrue(sent.contains("android.intent.extra.STREAM=content://com.soldevel.passport.share/") && sent.contains("android.intent.extra.TEXT=hi https://example.org/y"));
        // The Line share goes through a chooser whose inner intent names the Line app's component.
        assertTrue(line(call("shareImageToLine x"), "started: android.intent.action.CHOOSER").contains("cmp=jp.naver.line.android/"));
    }

    @Test
    public void activityResultsOfAShareAreConsumed() {
        // Only the share request code 64207 is consumed (true); any other code, such as 5, is left
        // to the caller (false).
        line(exec("call handleActivityResult 64207 -1 null"), "return: true");
        line(exec("call handleActivityResult 5 -1 null"), "return: false");
    }

    @Test
    public void pagesOpen() {
        // init loads the app settings, and appid 20001 then shows up in the page URLs below.
        exec("init");
        line(exec("call navigate https://example.org/"), "web: https://example.org/");
        exec("back");
        // No one is signed in, so uid is 0; the server id, nickname and version come from the
        // call's arguments.
        assertTrue(line(exec("call bugReport 1 nick 100"), "web: ").endsWith("/page/bugreport.html?appid=20001&uid=0&svrId=1&nickname=nick&version=100"));
        exec("back");
        assertTrue(line(exec("call iLikeWithSvrID 1 nick"), "web: ").endsWith("/page/ilike.html?appid=20001&uid=0&svrId=1&nickname=nick"));
        exec("back");
        line(exec("call openTapTapForum"), "started: android.intent.action.VIEW https://www.taptap.io/app/20001");
    }

    @Test
    public void permissionsAlertOpensOnce() {
        // The permission is denied, so the alert starts PermissionsActivity for result 7. The
        // system request reports -1 (denied), and the activity then finishes with result 0.
        exec("deny android.permission.RECORD_AUDIO");
        List<String> out = exec("call startPermissionsAlert 7 true");
        line(out, PERMS + " [isShowAlert=true, necessary=true, permissions=[android.permission.RECORD_AUDIO]] (for result 7)");
        line(out, "permissions: [android.permission.RECORD_AUDIO] [-1]");
        line(out, "finished: com.soldevel.passport.xdsdk.permission.PermissionsActivity result 0");
        exec("grant android.permission.RECORD_AUDIO");
        // Once the permission is granted, the same call starts nothing.
        assertTrue(exec("call startPermissionsAlert 7 true").isEmpty());
    }

    @Test
    public void permissionChecks() {
        exec("grant android.permission.RECORD_AUDIO");
        assertTrue(exec("call startPermissionsAlert 7 true").isEmpty());
        // A granted permission makes requstPermissionForResult start nothing, whatever its last
        // argument.
        assertTrue(exec("call requstPermissionForResult android.permission.RECORD_AUDIO 8 false").isEmpty());
        exec("deny android.permission.RECORD_AUDIO");
        line(exec("call startPermissionsAlert 7 false"), PERMS + " [isShowAlert=true, necessary=false");
        // A repeat alert call while the permission is still denied prints nothing.
        assertTrue(exec("call startPermissionsAlert 7 true").isEmpty());
        // Called with true, requstPermissionForResult skips the alert (isShowAlert=false) and asks
        // directly, for result 8.
        line(exec("call requstPermissionForResult android.permission.RECORD_AUDIO 8 true"), PERMS + " [isShowAlert=false, necessary=true, permissions=[android.permission.RECORD_AUDIO]] (for result 8)");
    }

    /**
     * Adds an external storage dir so that getObbDir resolves, creates the dir, and deletes any
     * earlier file, so each test starts with no OBB file.
     */
    private File obb() {
        ShadowEnvironment.addExternalDir("sdcard");
        File dir = host.game.getObbDir();
        dir.mkdirs();
        File obb = new File(dir, "main.0.com.soldevel.passport.obb");
        obb.delete();
        return obb;
    }

    @Test
    public void obbSizeMatches() throws Exception {
        Files.write(obb().toPath(), "obb".getBytes("UTF-8"));
        // The three bytes of "obb" match size 3; success comes with an empty message.
        assertEquals("[callback: onVerifyFinish(true, )]", exec("call verifyObbFileSize 3").toString());
    }

    @Test
    public void obbComparisons() throws Exception {
        File obb = obb();
        // With no file present, the size check gives 90002 and the MD5 check gives 80002.
        assertEquals("[callback: onVerifyFinish(false, Error Code:90002)]", exec("call verifyObbFileSize 3").toString());
        assertEquals("[callback: onVerifyFinish(false, Error Code:80002)]", exec("call verifyObbFileMd5 x").toString());
        Files.write(obb.toPath(), "obb".getBytes("UTF-8"));
        // A 3-byte file checked against 4 gives 90003.
        assertEquals("[callback: onVerifyFinish(false, Error Code:90003)]", exec("call verifyObbFileSize 4").toString());
        // A size of 0 produces no callback at all.
        assertTrue(exec("call verifyObbFileSize 0").isEmpty());
        assertEquals("[callback: onVerifyFinish(true, )]", exec("call verifyObbFileMd5 " + md5("obb")).toString());
        // A digest that does not match gives 80003.
        assertEquals("[callback: onVerifyFinish(false, Error Code:80003)]", exec("call verifyObbFileMd5 00000000000000000000000000000000").toString());
        // An empty expected digest gives 80001.
        assertEquals("[callback: onVerifyFinish(false, Error Code:80001)]", exec("call verifyObbFileMd5 \"\"").toString());
    }

    /**
     * Builds the digest the SDK is compared with: uppercase hex, where b & 0xff makes each byte
     * 0–255 so it prints as exactly two digits.
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }
}
