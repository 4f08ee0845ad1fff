/*
 * Drives the example host's share and store-review commands and checks the text lines it prints:
 * started intents, callbacks, toasts and dialogs. Share arguments are a channel number, a share
 * type, a text, a link and an optional image path, and a started share is answered with "result
 * <requestCode> <resultCode>". Review tests reach the rating dialog through extend, call and
 * in-page tap routes, click one of its three buttons, and check which later requests still show
 * it.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import testing.HostTestCase;

public class SdkXdglobalShareReviewTest extends HostTestCase {
    /**
     * Prefix of the line printed when a SEND is started for the first channel's package; share
     * tests find their started intent by it.
     */
    private static final String FB = "started: android.intent.action.SEND com.facebook.katana";

    /**
     * Prepends the host's share command to the channel, type, text, link and optional path.
     */
    private List<String> share(String args) {
        return unthrottled("share " + args);
    }

    @Test
    public void shareFacebookLinkEndsInShareFinished() {
        // The link travels as EXTRA_TEXT, and the SEND is started for result with request code
        // 64207, which the next line answers.
        assertTrue(line(share("108 TYPE_LINK hi https://example.org/x"), FB).endsWith("[android.intent.extra.TEXT=https://example.org/x] (for result 64207)"));
        // -1 is Activity.RESULT_OK, which the host reports as shareFinished true.
        assertEquals("[shareFinished true]", exec("result 64207 -1").toString());
    }

    @Test
    public void shareChannelSelection() throws Exception {
        // A real 4x4 PNG in the cache dir gives the image share a file to read.
        File png = new File(host.game.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share("108 TYPE_LINK hi https://example.org/x");
        // 0 is RESULT_CANCELED, reported as shareFinished false.
        assertEquals("[shareFinished false]", exec("result 64207 0").toString());
        String sent = line(share("108 TYPE_IMAGE hi https://example.org/x " + png), FB);
        // Cuts the stream URI from the intent text: from just after "STREAM=" (7 characters)
        // through the ".jpg" suffix (4 characters) inclusive.
        String uri = sent.substring(sent.indexOf("STREAM=") + 7, sent.indexOf(".jpg") + 4);
        // The image is handed out through the app's own content authority, not as a file path.
        assertTrue(uri, uri.startsWith("content://com.soldevel.passport.share/"));
        try (InputStream in = host.game.getContentResolver().openInputStream(Uri.parse(uri))) {
            // The served .jpg still decodes at the source width of 4.
            assertEquals(4, BitmapFactory.decodeStream(in).getWidth());
        }
        assertEquals("[shareFinished true]", exec("result 64207 -1").toString());
        // A missing image file ends the share at once with false, and no result step follows.
        assertEquals("[shareFinished false]", share("108 TYPE_IMAGE hi https://example.org/x /no/such.png").toString());
        // Channel 111 rejects a link that is not a URL in the same way.
        assertEquals("[shareFinished false]", share("111 TYPE_LINK hi notaurl " + png).toString());
        // With a valid link, channel 111 reports true and also shows the not-installed toast.
        List<String> out = share("111 TYPE_LINK hi https://example.org/x " + png);
        line(out, "shareFinished true");
        line(out, "toast: Sharing failed. Please check that the app is installed.");
        out = share("121 TYPE_IMAGE hi https://example.org/x " + png);
        line(out, "shareFinished true");
        // Channel 121 sends the image as a .jpg to a second package and reports true without a
        // result step.
        assertTrue(line(out, "started: android.intent.action.SEND com.instagram.android").contains(".jpg"));
        // An unknown channel prints nothing at all.
        assertTrue(share("999 TYPE_LINK hi https://example.org/x " + png).isEmpty());
    }

    @Test
    public void storeReviewChoicesAreEchoed() {
        // Each pair is a button label and the result name the extend reply echoes for it.
        String[][] choices = {{"Rate now", "onClickReview"}, {"Later", "onClickWait"}, {"No, thanks", "onClickRefuse"}};
        for (String[] c : choices) {
            line(exec("extend {\"methodId\":\"storeReview\"}"), "dialog: Enjoying the game? | Would you take a moment to rate us in the store? | [Rate now, Later, No, thanks]");
            line(exec("click " + c[0]), "extendFuncCall {\"methodId\":\"storeReview\",\"result\":\"" + c[1] + "\"}");
        }
        // After the three rounds, the extend route stays silent.
        assertTrue(exec("extend {\"methodId\":\"storeReview\"}").isEmpty());
        // openStoreReview still opens the dialog, and its click goes to a plain callback rather
        // than an extend reply.
        line(exec("call openStoreReview"), "dialog: Enjoying the game?");
        line(exec("click Later"), "callback: onClickWait()");
        // The in-app route opens the store's details page directly, with no dialog.
        line(exec("call storeReviewInApp"), "started: android.intent.action.VIEW com.android.vending market://details?id=com.soldevel.passport");
    }

    @Test
    public void reviewStateRules() {
        exec("call navigate https://example.org/");
        line(exec("tap comet://sdk_request_storereview"), "dialog: Enjoying the game?");
        line(exec("click Rate now"), "started: android.intent.action.VIEW com.android.vending");
        exec("back");
        // After rating from the page route, the extend route is silent.
        assertTrue(exec("extend {\"methodId\":\"storeReview\"}").isEmpty());
        exec("call openStoreReview", "click Later");
        // After Later, the dialog shows again, and the methodId is matched regardless of case.
        line(exec("extend {\"methodId\":\"STOREREVIEW\"}"), "dialog: Enjoying the game?");
        exec("click No, thanks");
        // After No, thanks, call storeReview prints nothing.
        assertTrue(exec("call storeReview").isEmpty());
    }
}
