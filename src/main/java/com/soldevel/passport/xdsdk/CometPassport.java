package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport: app info, the sign-in screen and its result, the stored account, sign-out and the
 * account pages. The account itself lives in SP (keys of Constants); this object only keeps the
 * delegate of the sign-in in progress.
 */
public class CometPassport {
    private static final String TAG = "SDK CometPassport";

    public static String SDK_Ver = "240806";

    private static CometPassport instance = null;

    // The game's activity (last setAppInfo / showSignIn), finished by exist().
    private static WeakReference<Activity> gameActivity = null;

    // The delegate of the sign-in in progress; answered once, then dropped.
    private SDKTxwyPassport.SignInDelegete signInDelegete = null;

    // True once the sign-in screen closed because of a sign-in (loginCallback / loginSuccess).
    private boolean signInAnswered = false;

    private CometPassport() {
    }

    public static synchronized CometPassport model() {
        if (instance == null) {
            instance = new CometPassport();
        }
        return instance;
    }

    public void setAppInfo(Activity activity, String appid, String appKey, String fuid) {
        LogUtil.d(TAG, "setAppInfo appid: " + appid + " fuid: " + fuid);
        gameActivity = new WeakReference<Activity>(activity);

        SP.putString(activity, Constants.APPID, appid);
        SP.putString(activity, Constants.APPKEY, appKey);
        SP.putString(activity, Constants.FUID, fuid);
        if (SP.getLong(activity, Constants.FIRST_USED_TIME, 0l) == 0l) {
            SP.putLong(activity, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000);
        }

        ThirdParty.startUp(activity, fuid);
    }

    public void showSignIn(Activity activity, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
        LogUtil.d(TAG, "showSignIn reviewMode: " + reviewMode);
        gameActivity = new WeakReference<Activity>(activity);
        signInDelegete = delegete;
        signInAnswered = false;

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "login");
        intent.putExtra("reviewMode", reviewMode);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Stores the passport from the sign-in reply (JSON text of the server), tells the analytics,
     * starts the remedy of held Play purchases, then answers the kept delegate once.
     */
    public void loginSuccess(Activity activity, String msg) {
        LogUtil.d(TAG, "loginSuccess: " + msg);
        signInAnswered = true;
        try {
            JSONObject json = new JSONObject(msg);
            SP.putInt(activity, Constants.UID, json.optInt("uid", 0));
            SP.putString(activity, Constants.SID, json.optString("sid", ""));
            SP.putString(activity, Constants.TOKEN, json.optString("token", ""));
            SP.putString(activity, Constants.GUID, json.optString("guid", ""));
            SP.putString(activity, Constants.USERNAME, json.optString("username", ""));
            SP.putString(activity, Constants.XD_UNAME, json.optString("xd_uname", ""));
            SP.putBoolean(activity, Constants.IS_GUEST_LOGIN, json.optBoolean("is_guest", false));
            SP.putInt(activity, Constants.THIRD_PAY, json.optInt("third_pay", 0));
            SP.putInt(activity, Constants.THIRD_PAY_LEVEL, json.optInt("third_pay_level", 0));
            SP.putInt(activity, Constants.WEB_PAYMENT_LEVEL, json.optInt("web_payment_level", 0));

            ThirdParty.didSignIn(activity);

            // settle the Play purchases still held for this account; the billing manager keeps the
            // game's activity, as the sign-in screen closes now
            Activity game = gameActivity == null || gameActivity.get() == null ? activity : gameActivity.get();
            BillingManager.getBillingManager(game, new BillingController(game)).startConnectionToRemedy();
        } catch (JSONException e) {
            LogUtil.e(TAG, "loginSuccess: bad sign-in reply: " + e.getMessage());
        }

        answerDelegete();
    }

    /**
     * The sign-in screen closed because of a sign-in: marks the sign-in answered, so closing the
     * screen does not answer the delegate as a cancelled sign-in. loginSuccess answers it.
     */
    public void loginCallback(Activity activity) {
        LogUtil.d(TAG, "loginCallback");
        signInAnswered = true;
    }

    /**
     * The sign-in screen closed without a sign-in (close / back): the kept delegate is answered
     * (getPassportInfo then tells whether anyone is signed in) and dropped.
     */
    public void signInClosed(Activity activity) {
        LogUtil.d(TAG, "signInClosed answered: " + signInAnswered);
        if (!signInAnswered) {
            answerDelegete();
        }
    }

    private void answerDelegete() {
        SDKTxwyPassport.SignInDelegete delegete = signInDelegete;
        signInDelegete = null;
        if (delegete != null) {
            delegete.txwyDidPassport();
        }
    }

    public SDKTxwyPassportInfo getPassportInfo(Activity activity) {
        int uid = SP.getInt(activity, Constants.UID, 0);
        if (uid == 0) {
            return null;
        }
        SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
        info.uid = uid;
        info.sid = SP.getString(activity, Constants.SID, "");
        return info;
    }

    public void signOut(Activity activity) {
        LogUtil.d(TAG, "signOut");
        SP.remove(activity, Constants.UID, Constants.SID, Constants.TOKEN, Constants.GUID,
                Constants.USERNAME, Constants.XD_UNAME, Constants.IS_GUEST_LOGIN, Constants.LOGIN_MSG,
                Constants.THIRD_PAY, Constants.THIRD_PAY_LEVEL, Constants.WEB_PAYMENT_LEVEL);
    }

    public void iLikeWithSvrID(Activity activity, String svrId, String nickname) {
        LogUtil.d(TAG, "iLikeWithSvrID svrId: " + svrId + " nickname: " + nickname);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "iLike");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The TapTap forum is a service not rebuilt here: the page is handed to the TapTap app (or
     * whatever opens the link).
     */
    public static void openTapTapForum(Activity activity) {
        String url = "https://www.taptap.io/app/" + SP.getString(activity, Constants.APPID, "");
        LogUtil.d(TAG, "openTapTapForum: " + url);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "openTapTapForum: no app opens " + url);
        }
    }

    /**
     * Quits the web game: finishes the game's activity (the one of the last setAppInfo or
     * showSignIn). The process is not ended.
     */
    public static void exist() {
        Activity activity = gameActivity == null ? null : gameActivity.get();
        LogUtil.d(TAG, "exist: " + activity);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Binding a guest to a Facebook / Google / Twitter account needs that social sign-in, a service
     * not rebuilt here: the user is told it is not available.
     */
    public static void guestbinding(Activity activity, String platform) {
        LogUtil.d(TAG, "guestbinding: " + platform);
        XDHelper.showToastByLocale(activity, "MSG_SIGNIN_UNAVAILABLE");
    }

    /**
     * The Naver cafe widget is a service not rebuilt here: the request is only logged.
     */
    public void userControllerGlink() {
        LogUtil.d(TAG, "userControllerGlink: cafe widget not available");
    }
}
