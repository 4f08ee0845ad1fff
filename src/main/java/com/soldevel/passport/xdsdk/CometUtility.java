/*
 * Static helpers for the passport SDK. setLanguage normalizes a language id into
 * CometOptions.lang. urlencode and setPost build the signed request text that other SDK calls
 * send, and md5 and hex serve both request signing and file hashing. passportShowPayOptions shows
 * a dialog whose buttons pass the payment either to BillingManager or to the MainActivity web pay
 * page, and the web route stores the listener in CometOptions first. The two expansion-file checks
 * find the same OBB path through obbFile and report the result through onVerifyFinish, with an
 * error-code string on failure.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.billing.Product;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Language, url encoding and request signing, the payment-route choice, the expansion (OBB) file checks
 * and the outside browser.
 */
public class CometUtility {

    private static final String TAG = "SDK CometUtility";

    /**
     * Sets the SDK language from a language id ("en", "zh-TW"/"zh_TW"/"tw", "zh"/"cn", "ko"/"kr",
     * "ja"/"jp", or any other language tag such as "th" or "vi"); an empty id means English.
     */
    public static void setLanguage(Activity activity, String langID) {
        // Writes shared static state, so the language applies to later SDK texts and requests no
        // matter which activity set it. activity is not used.
        CometOptions.lang = toLocale(langID);
        LogUtil.d(TAG, "setLanguage(" + langID + ") -> " + CometOptions.lang);
    }

    private static Locale toLocale(String langID) {
        // Normalizes before matching: trims, turns '_' into '-' and lowercases, so " zh_TW"
        // becomes "zh-tw". A null id is treated like an empty one.
        String id = langID == null ? "" : langID.trim().replace('_', '-').toLowerCase(Locale.ENGLISH);
        // Any English region, such as "en-us", collapses to plain English.
        if (id.isEmpty() || id.equals("en") || id.startsWith("en-")) {
            return Locale.ENGLISH;
        }
        // Hong Kong ids and Traditional-script tags also map here, for example "zh-hant-hk".
        if (id.equals("tw") || id.equals("zh-tw") || id.equals("zh-hk") || id.equals("hk") || id.equals("zh-hant")
                || id.startsWith("zh-hant-")) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (id.equals("zh") || id.equals("cn") || id.equals("zh-cn") || id.equals("zh-hans") || id.startsWith("zh-hans-")) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // Only the country-style codes need mapping. "ko" and "ja" reach forLanguageTag below and
        // give the same languages with the digit extension.
        if (id.equals("kr")) {
            return Locale.KOREAN;
        }
        if (id.equals("jp")) {
            return Locale.JAPANESE;
        }
        // The short code "vn" becomes the language "vi", without the digit extension.
        if (id.equals("vn")) {
            return new Locale("vi");
        }
        // Latin digits, as the requests are formatted in this locale
        Locale locale = Locale.forLanguageTag(id + "-u-nu-latn");
        // forLanguageTag does not throw on ill-formed input. When no language is left, English is
        // used; "th", by contrast, keeps Thai.
        return locale.getLanguage().isEmpty() ? Locale.ENGLISH : locale;
    }

    public static String urlencode(String text) {
        // null encodes to "", so callers can concatenate optional values without checking them.
        if (text == null) {
            return "";
        }
        try {
            // Uses form encoding: a space becomes "+" and "&" becomes "%26", so a value cannot
            // break the name=value pairs.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urldecode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the common fields and the signature to a request's query or form text:
     * post + "&appid=" + APPID + "&time=" + seconds + "&sign=" + md5(everything before "&sign=" + APPKEY).
     */
    public static String setPost(Activity activity, String post) {
        // time is in whole seconds. The appid value is encoded here, so the hash covers the
        // encoded form.
        String text = post
                + "&appid=" + urlencode(SP.getString(activity, Constants.APPID, ""))
                + "&time=" + (System.currentTimeMillis() / 1000);
        // The key enters the hashed text only. The returned string never contains it.
        String sign = md5(text + SP.getString(activity, Constants.APPKEY, ""));
        return text + "&sign=" + sign;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so non-ASCII text gives the same hash whatever the device's
            // default charset.
            return hex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so this only turns checked exceptions
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops negative bytes from sign-extending: byte -1 becomes 255 and prints
            // "ff". Each byte gives two lowercase digits, so a digest gives 32 characters.
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Lets the user choose between Google Play billing and the web pay page; cancelling the choice
     * cancels the payment.
     */
    public static void passportShowPayOptions(final Activity activity, final String productid, final String svrId,
                                              final String mark, final int level,
                                              final SDKTxwyPassport.PaymentListener delegete) {
        LogUtil.d(TAG, "passportShowPayOptions(" + productid + ", " + svrId + ", " + mark + ", " + level + ")");
        // A button click dismisses the dialog without calling the cancel listener. onCancel runs
        // only when the dialog is cancelled, for example by the back key.
        new AlertDialog.Builder(activity)
                .setTitle(XDHelper.getStringByLocale(activity, "PAY_OPTIONS_TITLE"))
                .setPositiveButton(XDHelper.getStringByLocale(activity, "PAY_OPTIONS_GOOGLE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "pay options: google");
                        Product prod = new Product(svrId, mark, productid, level, delegete);
                        // The config value must be exactly "true". A missing value or any other
                        // text leads to the full payment.
                        if (TextUtils.equals(XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_CBT_PAYMENT), "true")) {
                            LogUtil.d(TAG, "CBT_PAYMENT: getOrder only");
                            // In this mode only an order ID is requested, and the billing flow is
                            // not started here.
                            BillingManager.getOrderIDOnlyForCBT(activity, prod);
                        } else {
                            // A new BillingController is built for each choice and passed to
                            // getBillingManager with this activity.
                            BillingManager manager = BillingManager.getBillingManager(activity, new BillingController(activity));
                            manager.startPayment(prod);
                        }
                    }
                })
                .setNegativeButton(XDHelper.getStringByLocale(activity, "PAY_OPTIONS_WEB"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "pay options: web");
                        // Set before the page starts, because the page answers the payment through
                        // this shared field.
                        CometOptions.m_payment_delegete = delegete;
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productid);
                        intent.putExtra("svrId", svrId);
                        intent.putExtra("mark", mark);
                        // level is put as an int. MainActivity's extra() reads extras of any type
                        // as text.
                        intent.putExtra("level", level);
                        activity.startActivityForResult(intent, 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.d(TAG, "pay options: cancelled");
                        // This is the only path that answers the listener here. Both buttons leave
                        // the answer to the billing flow or to the web page.
                        delegete.onCancel();
                    }
                })
                .show();
    }

    /**
     * The app's main expansion file: getObbDir()/main.<versionCode>.<packageName>.obb
     */
    private static File obbFile(Activity activity) {
        // Stays 0 when the package lookup fails, which gives a name such as main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: versionCode 12 and package a.b give main.12.a.b.obb inside getObbDir().
        return new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
    }

    /**
     * Compares the expansion file's md5 with md5: missing or unreadable file 80002, mismatch 80003.
     */
    public static void verfiyObbFileMd5(Activity activity, String md5, SDKTxwyPassport.VerifyObbFileListener listener) {
        File file = obbFile(activity);
        LogUtil.d(TAG, "verfiyObbFileMd5: " + file.getPath());
        // A directory at this path also fails, because isFile requires a regular file.
        if (!file.isFile()) {
            listener.onVerifyFinish(false, "Error Code:80002");
            return;
        }
        String fileMd5;
        try {
            // A read error reports the same code as a missing file.
            fileMd5 = fileMd5(file);
        } catch (IOException e) {
            LogUtil.e(TAG, "verfiyObbFileMd5: " + e);
            listener.onVerifyFinish(false, "Error Code:80002");
            return;
        }
        LogUtil.d(TAG, "verfiyObbFileMd5: file md5 " + fileMd5 + ", expected " + md5);
        // Case is ignored and the expected value is trimmed, because fileMd5 gives lowercase hex
        // while the expected text may be uppercase or padded.
        if (fileMd5.equalsIgnoreCase(md5.trim())) {
            listener.onVerifyFinish(true, "");
        } else {
            listener.onVerifyFinish(false, "Error Code:80003");
        }
    }

    private static String fileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Reads the file in 8 KB blocks, so a file of any size is hashed without being loaded
        // whole.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            // Closed in finally, so a failing read still releases the file.
            in.close();
        }
        return hex(digest.digest());
    }

    /**
     * Compares the expansion file's length with size: missing file 90002, mismatch 90003.
     */
    public static void verifyObbFileSize(Activity activity, long size, SDKTxwyPassport.VerifyObbFileListener listener) {
        File file = obbFile(activity);
        LogUtil.d(TAG, "verifyObbFileSize: " + file.getPath());
        if (!file.isFile()) {
            listener.onVerifyFinish(false, "Error Code:90002");
            return;
        }
        LogUtil.d(TAG, "verifyObbFileSize: file size " + file.length() + ", expected " + size);
        // Requires the exact byte count: a file one byte shorter or longer fails with the mismatch
        // code.
        if (file.length() == size) {
            listener.onVerifyFinish(true, "");
        } else {
            listener.onVerifyFinish(false, "Error Code:90003");
        }
    }

    /**
     * Channel filter of ThirdParty.evtTrack: true when the event is handed over to the channel's own
     * statistics instead of being sent by the SDK. This build has no channel that takes events over
     * (and the SDK's own signin_* events also pass through evtTrack), so no event is transferred.
     */
    public static boolean eventTrackTransferred(Activity activity, String evtName) {
        return false;
    }

    /**
     * Opens the uri in the device's browser.
     */
    public static void startBrower(Activity activity, Uri uri) {
        LogUtil.d(TAG, "startBrower: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started as a plain activity rather than for a result, so the caller gets no callback
        // when the browser closes.
        activity.startActivity(intent);
    }
}
