/*
 * Sends Facebook app events and hands link or image shares to the Facebook or Instagram app. Each
 * event method builds a fresh AppEventsLogger for the activity and logs one named event, some with
 * a Bundle of string parameters. A Facebook share parks its delegate in the single shared instance
 * and starts the Facebook app for a result. The host activity must then pass its results to
 * onActivityResult so the delegate hears "success" or "cancel". A start that fails, or an image
 * that yields no Uri, answers "error" at once.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.IOException;

/**
 * Facebook: app events (through AppEventsLogger, Facebook's standard event names) and shares.
 * Facebook's share dialog is a service not rebuilt here: a share is handed to the Facebook app with
 * an ACTION_SEND intent, and its activity result answers the kept feed delegate.
 */
public class FacebookHelper {
    private static final String TAG = "SDK FacebookHelper";

    /**
     * onActivityResult matches only this code. The host must forward the result with it unchanged,
     * or the parked delegate is never answered.
     */
    public static final int FACEBOOK_SHARE_REQUEST_CODE = 64207;

    /**
     * setPackage with this name sends the intent only to that app. If it is not installed,
     * starting the intent throws ActivityNotFoundException, which the callers catch.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private static FacebookHelper instance = null;

    // The delegate of the share in progress; answered once by onActivityResult, then dropped.
    private SDKTxwyPassport.feedDelegete feedDelegete = null;

    private FacebookHelper() {
    }

    /**
     * Creates the one shared instance on first use. It is synchronized so two threads cannot each
     * build an instance and split the parked delegate between them.
     */
    public static synchronized FacebookHelper model() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public void completedRegistration(Activity activity) {
        LogUtil.d(TAG, "completedRegistration");
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_registration");
    }

    public void trackAccount(Activity activity, String svrid, Integer level) {
        LogUtil.d(TAG, "trackAccount svrid: " + svrid + " level: " + level);
        Bundle params = new Bundle();
        // String.valueOf on an Integer resolves to valueOf(Object), so a null level becomes the
        // text "null" instead of throwing.
        params.putString("fb_level", String.valueOf(level));
        params.putString("svrid", svrid);
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_level_achieved", params);
    }

    public void evtTrack(Activity activity, String eventName) {
        LogUtil.d(TAG, "evtTrack: " + eventName);
        // Logs eventName exactly as passed, with no parameters.
        AppEventsLogger.newLogger(activity).logEvent(eventName);
    }

    public void evtCompletedTutorial(Activity activity) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_tutorial_completion");
    }

    public void evtUnlockedAchievement(Activity activity, String eventName) {
        LogUtil.d(TAG, "evtUnlockedAchievement: " + eventName);
        Bundle params = new Bundle();
        params.putString("fb_description", eventName);
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_achievement_unlocked", params);
    }

    public void appEventNameRated(Activity activity) {
        LogUtil.d(TAG, "appEventNameRated");
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_rate");
    }

    public void feedWithLink(Activity activity, String message, String link, SDKTxwyPassport.feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithLink message: " + message + " link: " + link);
        String text = TextUtils.isEmpty(message) ? link : message + " " + link;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startShare(activity, intent, delegete);
    }

    public void feedWithImage(Activity activity, Bitmap bitmap, SDKTxwyPassport.feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage");
        Uri uri = null;
        try {
            uri = ShareHelper.getImgUri(activity, bitmap);
        } catch (IOException e) {
            LogUtil.e(TAG, "feedWithImage: " + e.getMessage());
        }
        // getImgUri can throw or return null. Both paths end here with no Uri, and the delegate
        // hears "error" without any app being started.
        if (uri == null) {
            LogUtil.e(TAG, "feedWithImage: no image");
            if (delegete != null) {
                delegete.txwyDidFeed("error");
            }
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startShare(activity, intent, delegete);
    }

    private void startShare(Activity activity, Intent intent, SDKTxwyPassport.feedDelegete delegete) {
        intent.setPackage(FACEBOOK_PACKAGE);
        // The delegate is stored before the start so that onActivityResult can find it.
        feedDelegete = delegete;
        try {
            activity.startActivityForResult(intent, FACEBOOK_SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "share: Facebook app not found");
            // Cleared on failure so the delegate is answered only once, here, and no later result
            // can reach it again.
            feedDelegete = null;
            if (delegete != null) {
                delegete.txwyDidFeed("error");
            }
        }
    }

    /**
     * Answers the share in progress from the Facebook app's result; true when the result was the
     * share's, false for any other request code.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != FACEBOOK_SHARE_REQUEST_CODE) {
            return false;
        }
        // Any result other than RESULT_OK, such as the user backing out, is reported as "cancel".
        String status = resultCode == Activity.RESULT_OK ? "success" : "cancel";
        LogUtil.d(TAG, "onActivityResult share: " + status);
        SDKTxwyPassport.feedDelegete delegete = feedDelegete;
        // The field is cleared before the call, so each share is answered once, even if the
        // delegate starts another share that stores a new delegate.
        feedDelegete = null;
        if (delegete != null) {
            delegete.txwyDidFeed(status);
        }
        return true;
    }

    /**
     * Hands the image to the Instagram app.
     */
    public static void instagramFeed(Activity activity, Bitmap bitmap) {
        // Static, and it keeps no delegate: a missing image or a missing app is only logged, and
        // the caller learns nothing.
        LogUtil.d(TAG, "instagramFeed");
        Uri uri = null;
        try {
            uri = ShareHelper.getImgUri(activity, bitmap);
        } catch (IOException e) {
            LogUtil.e(TAG, "instagramFeed: " + e.getMessage());
        }
        if (uri == null) {
            LogUtil.e(TAG, "instagramFeed: no image");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(INSTAGRAM_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "instagramFeed: Instagram app not found");
        }
    }
}
