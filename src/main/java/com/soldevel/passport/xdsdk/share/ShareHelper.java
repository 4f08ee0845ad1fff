/*
 * Prepares shares for other apps. getImgUri writes a bitmap as a JPEG under imageDir and turns the
 * file into a content Uri through ShareImageProvider, which looks names up in the same imageDir,
 * so the two must agree on that directory. shareToTwitter builds an ACTION_SEND intent aimed at
 * the Twitter app's package. It attaches the image when one is given, and sends the text alone
 * when writing the image fails.
 */
package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Images for shares, and the Twitter share (handed to the Twitter app).
 */
public class ShareHelper {
    private static final String TAG = "SDK ShareHelper";

    /** Where the share images are written: the cache directory. */
    static File imageDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback; ShareImageProvider calls this too, so reads land in the same
        // directory as writes.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Writes the bitmap as a JPEG into the cache directory and returns the Uri ShareImageProvider
     * serves it under; null when there is no bitmap.
     */
    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            LogUtil.e(TAG, "getImgUri: bitmap is null");
            return null;
        }
        // A millisecond timestamp keeps file names apart from one share to the next, as in
        // share_<millis>.jpg.
        File file = new File(imageDir(activity), "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. A false return from compress becomes an
            // IOException, so no Uri is handed out for a file that was not written.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("bitmap not written: " + file);
            }
        } finally {
            out.close();
        }
        LogUtil.d(TAG, "getImgUri: " + file);
        return ShareImageProvider.uriFor(activity, file);
    }

    public static void shareToTwitter(Activity activity, String content, URL url, Bitmap bitmap) {
        LogUtil.d(TAG, "shareToTwitter content: " + content + " url: " + url);
        String text = content == null ? "" : content;
        if (url != null) {
            // Content and url are joined with one space: content "Hi" and url u give "Hi u"; with
            // no content the url alone is sent.
            text = text.isEmpty() ? url.toString() : text + " " + url;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.twitter.android");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // The type becomes image/jpeg only once the Uri is attached; if writing fails, the intent
        // keeps text/plain and is still sent.
        if (bitmap != null) {
            try {
                Uri uri = getImgUri(activity, bitmap);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");
            } catch (IOException e) {
                LogUtil.e(TAG, "shareToTwitter: image not written " + e.getMessage());
            }
        }
        // setPackage limits the intent to the one app, so without that app installed startActivity
        // throws ActivityNotFoundException, which is only logged.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "shareToTwitter: Twitter app not found");
        }
    }
}
