package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Play in-app review is a service not rebuilt here: the review is handed to the app's store page
 * (the Play Store app, or the Play web page when there is none).
 */
public class StoreReviewHelper {
    private static final String TAG = "SDK StoreReviewHelper";

    public static void openStoreReview(Activity activity) {
        LogUtil.d(TAG, "openStoreReview");
        XDHelper.openStore(activity);
    }
}
