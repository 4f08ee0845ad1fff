package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Play in-app review is a service not rebuilt here: the review is handed to the app's store page
 * (the Play Store app, or the Play web page when there is none).
 */
public class StoreReviewHelper {
    private static final String TAG = "SDK StoreReviewHelper";

    public static void openStoreReview(Activity activity) {
        LogUtil.d(TAG, "openStoreReview");
        try {
            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            goMarket.setPackage("com.android.vending");
            activity.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            Intent goWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            activity.startActivity(goWeb);
        }
    }
}
