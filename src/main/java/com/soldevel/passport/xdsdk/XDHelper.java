package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Config values and resources looked up by name, localized SDK texts, toasts and the store-review alert.
 */
public class XDHelper {

    private static final String TAG = "SDK XDHelper";

    /** STORE_REVIEW values written by the review alert's buttons. */
    private static final int STORE_REVIEW_GO = 1;
    private static final int STORE_REVIEW_REFUSE = 2;
    private static final int STORE_REVIEW_WAIT = 3;

    private static SDKTxwyPassport.storeReviewListener mStoreReviewListener;

    /**
     * The app's config value: the string resource named key, or "" when there is none.
     */
    public static String getThirdParty(Context context, String key) {
        int id = getIdentifier(context, key, "string");
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    /**
     * Id of the app resource with this name and type, 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string resource key in the SDK language (CometOptions.lang), "" when there is none.
     */
    public static String getStringByLocale(Context context, String key) {
        int id = getIdentifier(context, key, "string");
        if (id == 0) {
            LogUtil.e(TAG, "getStringByLocale: no string " + key);
            return "";
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(CometOptions.lang);
        Context localized = context.createConfigurationContext(config);
        return localized.getResources().getString(id);
    }

    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastByLocale(Activity activity, String key) {
        showToast(activity, getStringByLocale(activity, key));
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        mStoreReviewListener = listener;
    }

    /**
     * Opens the store-review alert at the game's request.
     */
    public static void openReviewAlert(Activity activity) {
        showReviewAlert(activity, true);
    }

    /**
     * Shows the store-review alert; the choice is stored under STORE_REVIEW and passed to the listener.
     * fromGame: true when the game asked for it (SDKTxwyPassport.storeReview), false when the SDK itself
     * shows it (after a verified purchase, or at the web page's request); the SDK's own alert records
     * STORE_REVIEW_SDK.
     */
    public static void showReviewAlert(final Context context, boolean fromGame) {
        LogUtil.d(TAG, "showReviewAlert fromGame: " + fromGame);
        if (!fromGame) {
            SP.putBoolean(context, Constants.STORE_REVIEW_SDK, true);
        }
        new AlertDialog.Builder(context)
                .setTitle(getStringByLocale(context, "STORE_REVIEW_TITLE"))
                .setMessage(getStringByLocale(context, "STORE_REVIEW_MESSAGE"))
                .setPositiveButton(getStringByLocale(context, "STORE_REVIEW_GO"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "store review: review");
                        SP.putInt(context, Constants.STORE_REVIEW, STORE_REVIEW_GO);
                        openStore(context);
                        if (mStoreReviewListener != null) {
                            mStoreReviewListener.onClickReview();
                        }
                    }
                })
                .setNeutralButton(getStringByLocale(context, "STORE_REVIEW_WAIT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "store review: wait");
                        SP.putInt(context, Constants.STORE_REVIEW, STORE_REVIEW_WAIT);
                        if (mStoreReviewListener != null) {
                            mStoreReviewListener.onClickWait();
                        }
                    }
                })
                .setNegativeButton(getStringByLocale(context, "STORE_REVIEW_REFUSE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "store review: refuse");
                        SP.putInt(context, Constants.STORE_REVIEW, STORE_REVIEW_REFUSE);
                        if (mStoreReviewListener != null) {
                            mStoreReviewListener.onClickRefuse();
                        }
                    }
                })
                .show();
    }

    /**
     * The app's page in Google Play; the web page when the Play app is not there.
     */
    static void openStore(Context context) {
        try {
            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            goMarket.setPackage("com.android.vending");
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(goMarket);
        }
    }
}
