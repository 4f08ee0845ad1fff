/*
 * Static entry point a game calls for sign-in, payments, product queries, store review, social
 * sharing, analytics events, permission prompts and expansion-file checks; each method logs and
 * hands off to helper singletons or static utilities. Much of the routing reads persisted values
 * through SP (THIRD_PAY, THIRD_PAY_LEVEL, UID, STORE_REVIEW) and per-app config through
 * XDHelper.getThirdParty, so results depend on what earlier setup and sign-in stored. Web and
 * account pages open MainActivity with a "type" extra and request code 1; for the web-pay paths,
 * the result listener is parked in the static CometOptions.m_payment_delegete first. The public
 * static lastClick field gives payment and the feed/share methods one shared three-second
 * throttle. The nested interfaces let the internal PaymentListener be adapted into the public
 * PassportPayDelegete and InventoryDelegete callbacks.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.billing.Product;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.StoreReviewHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Passport SDK
 *
 */
public class SDKTxwyPassport {

    /**
     * Older four-argument form. Unlike the five-argument overload, it never calls setLanguage.
     */
    @Deprecated
    public static final void setAppInfo(Activity ctx, String appid, String appKey, String fuid) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appid, appKey, fuid));
        CometPassport.model().setAppInfo(ctx, appid, appKey, fuid);
    }

    /**
     * The language is applied before the app info is passed on, so setAppInfo runs with the chosen
     * language already set.
     */
    public static final void setAppInfo(Activity ctx, @NonNull String appid, @NonNull String appKey, @NonNull String fuid, @NonNull String lan) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s , %s)", appid, appKey, fuid,lan));
        setLanguage(ctx,lan);
        CometPassport.model().setAppInfo(ctx, appid, appKey, fuid);
    }

    /**
     * Saves the custom device id on every call, whatever the request code and whichever
     * permissions were granted or denied.
     */
    public static final void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG,"权限回调！onRequestPermissionsResult ");
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        
        if(!ThirdParty.hasTyrantdbID(ctx)){
        }
    }

    public static final void onResume(Activity ctx) {

    }

    public static final void onStop(Activity ctx) {

    }

    /**
     * Both sign-in entry points call showSignIn and differ only in the review-mode flag: false
     * here, true in signInWithReviewMode.
     */
    public static final void signIn(Activity ctx, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(ctx, delegete, false);
    }

    public static final void signInWithReviewMode(Activity ctx, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(ctx, delegete, true);
    }

    public static final void signOut(Activity ctx) {
        LogUtil.d(TAG, "signOut");
        CometPassport.model().signOut(ctx);
    }

    public static final SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfo");
        return CometPassport.model().getPassportInfo(ctx);
    }

    /**
     * Returns true only when the Facebook helper consumes the result. Whatever the Kakao helper
     * does, the method then returns false.
     */
    public static final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        LogUtil.d(TAG,"SDKTxwyPassport : handleActivityResult");
        if(FacebookHelper.model().onActivityResult(activity,requestCode, resultCode, data)){
            LogUtil.d("handleActivityResult : facebook return true");
            return true;
        }

        // Kakao is consulted only when the app config holds a non-empty kakao_app_key. Any
        // Throwable it raises is caught and printed, so it never reaches the caller.
        String kakaoKey = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_KAKAO_APP_KEY);
        if(!TextUtils.isEmpty(kakaoKey)){
            try{
                KakaoHelper.onActivityResult(activity,requestCode,resultCode,data);
            }
            catch(Throwable e){
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 打开评价框
     *
     * @param activity
     * @param listener 评价框回调
     */
    public static void openStoreReview(final Activity activity, final storeReviewListener listener) {
        // The listener is registered before the alert opens, so the alert's button callbacks can
        // reach it; both steps run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XDHelper.setStoreReviewListener(listener);
                XDHelper.openReviewAlert(activity);
            }
        });
    }

    /**
     * google play 应用内评价
     * @param activity
     */
    public static void storeReviewInApp(Activity activity) {
        LogUtil.d(TAG,"storeReviewInApp");
        // Goes straight to the in-app review helper, with none of the config or stored-state
        // checks that storeReview applies.
        StoreReviewHelper.openStoreReview(activity);
    }

    /**
     * 打开google商店评价框
     */
    public static void storeReview(final Activity activity, final storeReviewListener listener) {
        LogUtil.d(TAG,"storeReview");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact config value "false" skips the dialog and opens the store
                // directly; any other value, null included, takes the alert path.
                String storeReviewConfig = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_STORE_REVIEW_ALERT);
                if(TextUtils.equals("false",storeReviewConfig)){
                    //评价无需弹出对话框
                    LogUtil.d(TAG,"do not need alert,open google paly store!");
                    goStoreReview(activity);
                }else{
                    LogUtil.d(TAG,"ui_storeReview");

                    // Stored STORE_REVIEW state 2 always suppresses the alert. When
                    // STORE_REVIEW_SDK is true, only state 3 still lets it show. Example: SDK flag
                    // true with state 0 gives no alert, while state 3 shows it.
                    int review = SP.getInt(activity,Constants.STORE_REVIEW,0);
                    if(review == 2){
                        //不再提示
                        LogUtil.d(TAG,"Don't open!!!");
                    }else if(SP.getBoolean(activity,Constants.STORE_REVIEW_SDK,false) && SP.getInt(activity,Constants.STORE_REVIEW,0)!=3){
                        LogUtil.d(TAG,"SDK Don't open!!!");
                    }else{
                        XDHelper.setStoreReviewListener(listener);
                        XDHelper.showReviewAlert(activity,true);
                    }
                }
            }
        });
    }

    private static void goStoreReview(final Activity activity) {
        try {
            FacebookHelper.model().appEventNameRated(activity);
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.setPackage("com.android.vending");
            activity.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            //如果没有google play
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goMarket);
        }
    }

    /**
     * Throttles repeated taps, then picks a payment route from the stored THIRD_PAY mode and level
     * threshold. A throttled call returns without ever calling delegete.
     */
    public static final void payWithProductID(final Activity ctx, final String productid, final String svrId, final String mark, final int level, final PaymentListener delegete) {

        LogUtil.d(TAG, "**--payWithProductID()--**");
        // Time is measured in whole seconds. Example: lastClick 100 and now 102 gives timeD 2, so
        // the call returns. At 103 it proceeds and lastClick becomes 103. A feed or share within
        // the last three seconds blocks payment too.
        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD < 3) { //判断连续点击间隔
            LogUtil.d(TAG, "payWithProductID 点击间隔小于3秒！");
            return;
        }else{
            lastClick = currentClickTime;
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google", productid, svrId, mark, level));

                    // THIRD_PAY 2 always opens the web third-pay page. Modes 1 and 3 apply only
                    // when level is strictly above THIRD_PAY_LEVEL; all other cases use Play
                    // billing. Example: mode 1 with threshold 5 sends level 6 to the pay options
                    // and level 5 to Play billing.
                    if (SP.getInt(ctx,Constants.THIRD_PAY,0) == 2) {
                        // An Intent cannot carry the listener, so it is stored statically before
                        // MainActivity starts. A later web payment replaces it.
                        CometOptions.m_payment_delegete = delegete;

                        Intent intent = new Intent(ctx, MainActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productid);
                        intent.putExtra("svrId", svrId);
                        intent.putExtra("mark", mark);
                        intent.putExtra("level", level);
                        ctx.startActivityForResult(intent, 1);
                    }
                    else if(SP.getInt(ctx,Constants.THIRD_PAY,0) == 1 && level > SP.getInt(ctx,Constants.THIRD_PAY_LEVEL, 0)){
                        CometUtility.passportShowPayOptions(ctx,productid, svrId, mark, level, delegete);
                    }
                    else if(SP.getInt(ctx,Constants.THIRD_PAY,0) == 3 && level > SP.getInt(ctx,Constants.THIRD_PAY_LEVEL, 0)){
                        // Adapts the web-pay callbacks back to PaymentListener. Success calls
                        // onPayment(null), so no SkuDetails reaches the caller; cancel maps to
                        // onCancel; will-pay and ad-exchange events are dropped.
                        payWithWeb(ctx, svrId, mark, level, new PassportPayDelegete(){
                            @Override
                            public void txwyWillPay(String svrID, Number amount, String itemID, Number isBind) {
                            }

                            @Override
                            public void txwyDidPay(String svrID, Number amount, String itemID, Number isBind, String bid) {
                                delegete.onPayment(null);
                            }

                            @Override
                            public void txwyDidBindAdExchange(String svrID, Number amount, String itemID, Number isBind) {
                                //NO-OP
                            }

                            @Override
                            public void txwyPayCancelled(String bid) {
                                delegete.onCancel();
                            }
                        });
                    }
                    else {
                        LogUtil.d(TAG, "BillingManager，Begin Purchasing...");
                        Product prod = new Product(svrId, mark, productid, level, delegete);
                        // When txwy_cbt_payment is exactly "true", only an order id is requested
                        // and no purchase flow starts.
                        if(TextUtils.equals(XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWY_CBT_PAYMENT),"true")){
                            LogUtil.d(TAG,"CBT_PAYMENT: 只请求getOrder");
                            BillingManager.getOrderIDOnlyForCBT(ctx, prod);
                        }else {
                            // A fresh BillingController is built on every purchase and handed to
                            // getBillingManager with the activity.
                            BillingController controller = new BillingController(ctx);
                            BillingManager manager = BillingManager.getBillingManager(ctx, controller);
                            manager.startPayment(prod);
                        }
                    }
                }
            });
        }
    }

    /**
     * Under THIRD_PAY 2, itemids are ignored and the third-party inventory is fetched for the
     * stored APPID. Otherwise an "inapp" SKU query goes to Play billing.
     */
    public static final void queryWithProducts(final Activity ctx, final List<String> itemids, final ProductQueringListener delegete) {
        LogUtil.d("SDK", String.format("queryWithProducts(%s)", itemids));
        if (SP.getInt(ctx, Constants.THIRD_PAY,0) == 2) {
            LogUtil.d("SDK","getThirdInventory");
            ProductQuery.getThirdInventory(ctx, SP.getString(ctx,Constants.APPID, ""), delegete);
        }
        else {
            BillingController controller = new BillingController(ctx);
            BillingManager manager = BillingManager.getBillingManager(ctx, controller);
            manager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, itemids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    // Each library SkuDetails is rebuilt from its original JSON, and entries that
                    // fail to parse are skipped. A null list becomes an empty one, so delegete
                    // always receives a non-null list whatever the billing result code.
                    List<com.soldevel.passport.sdk.billing.SkuDetails> skusList = new ArrayList<>();
                    if (skuDetailsList != null){
                        for (SkuDetails detail : skuDetailsList) {
                            try {
                                com.soldevel.passport.sdk.billing.SkuDetails newDetail = new com.soldevel.passport.sdk.billing.SkuDetails(detail.getOriginalJson());
                                skusList.add(newDetail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    delegete.onQuery(skusList);
                }
            });
        }
    }

    /**
     * Always sends an empty mark and level 1, and does not set CometOptions.m_payment_delegete.
     * The result therefore goes to whichever listener was stored last.
     */
    public static final void payWithWeb(Activity activity,String svrID)
    {
        LogUtil.d("SDK", String.format("payWithWeb(%s)", svrID));
        Intent intent = new Intent(activity, MainActivity.class );
        intent.putExtra("type","thirdPay");
        intent.putExtra("svrId",svrID);
        intent.putExtra("mark","");
        intent.putExtra("level",1);
        activity.startActivityForResult(intent, 1);

    }

    /**
     * Compares against the stored WEB_PAYMENT_LEVEL, which defaults to 0, so any level of 0 or
     * more passes when nothing is stored. Example: with 10 stored, level 10 returns true and 9
     * returns false. level is unboxed, so it must not be null.
     */
    public static final boolean isSupportWebPayment(final Activity context, Integer level) {
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));
        int webPaymentLevel = SP.getInt(context, Constants.WEB_PAYMENT_LEVEL, 0);
        return level >= webPaymentLevel;
    }

    public static void evtCreateRole(final Activity ctx) {

    }

    /**
     * Stores 1 under ROLE_LEVEL, then forwards the role id and level to ThirdParty.
     */
    public static void trackAccount(Activity ctx, String roleId, Integer roleLv) {
        LogUtil.d(TAG, String.format("trackAccount(%s, %s)", roleId, roleLv));

        SP.putInt(ctx, Constants.ROLE_LEVEL, 1);

        ThirdParty.trackAccount(ctx,roleId,roleLv);
    }

    public static void evtCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        ThirdParty.eventCompletedTutorial(ctx);
    }

    public static void evtUnlockedAchievement(Activity ctx) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        ThirdParty.eventUnlockedAchievement(ctx);
    }

    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG,"evtTrack -- evtName : " + evtName);
        ThirdParty.evtTrack(ctx,evtName,true);
    }
    public static void setLanguage(Activity ctx, String languageID){
        LogUtil.d(TAG,String.format("setLanguage(%s)",languageID));
        CometUtility.setLanguage(ctx,languageID);
    }

    /**
     * Opens the bug-report page with no sign-in check, unlike userCenter.
     */
    public static final void bugReport(final Activity ctx, final String svrId, final String nickname, String version){

        LogUtil.d(TAG,String.format("bugReport(%s, %s, %s)",svrId,nickname,version));

        Intent intent = new Intent(ctx,MainActivity.class);
        intent.putExtra("type","bugReport");
        intent.putExtra("svrId",svrId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version",version);
        ctx.startActivityForResult(intent,1);

    }

    public static final void userCenter(final Activity ctx, final String svrId, final String nickname, String version){

        LogUtil.d(TAG,String.format("userCenter(%s, %s, %s)",svrId,nickname,version));
        // A UID of 0, which is also the default when none is stored, counts as signed out; the
        // user sees a localized toast instead of the page.
        if(SP.getInt(ctx,Constants.UID,0) == 0){
            XDHelper.showToastByLocale(ctx,"USER_NOT_LOGIN");
        }else{
            Intent intent = new Intent(ctx,MainActivity.class);
            intent.putExtra("type","userCenter");
            intent.putExtra("svrId",svrId);
            intent.putExtra("nickname", nickname);
            intent.putExtra("version",version);
            ctx.startActivityForResult(intent,1);
        }

    }

    public static void iLikeWithSvrID(Activity ctx, String svrId, String nickname){
        LogUtil.d(TAG,String.format("iLikeWithSvrID(%s, %s)", svrId, nickname));

        CometPassport.model().iLikeWithSvrID(ctx,svrId,nickname);

    }
    /**
     * 分享图片到 LINE 平台
     *
     * @param activity
     * @param bitmap 分享的图片
     */
    public static void shareImageToLine(Activity activity, Bitmap bitmap) {
        LogUtil.d(TAG,"shareImageToLine");
        // The explicit component sends the share to the LINE share picker, and the intent is
        // wrapped in a chooser with an empty title. If the bitmap cannot become a URI (IOException
        // or null), an error is logged and nothing is shared; the caller is not told.
        ComponentName cn = new ComponentName("jp.naver.line.android","com.linecorp.line.share.common.view.FullPickerLaunchActivity");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri = null;
        try {
            uri = ShareHelper.getImgUri(activity, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(uri == null){
            LogUtil.e(TAG,"shareImageToLine failed : imageUri == null");
        }else{
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            //分享的是图片
            shareIntent.setType("image/jpeg");
            shareIntent.setComponent(cn);
            activity.startActivity(Intent.createChooser(shareIntent, ""));
            LogUtil.d(TAG,"shareImageToLine - end");
        }
    }

    /**
     * link feed
     * <p>
     *     - only had a link,show the link,no content.
     * </p>
     *
     *
     * @param ctx 当前activity
     * @param link
     * @param delegete
     */
    public static final void feedWithLink(final Activity ctx, final String link, final feedDelegete delegete) {

        // The link-only form passes an empty message to the same Facebook feed call. Within three
        // seconds of the last pay or share call it is dropped silently, and delegete is not
        // called.
        LogUtil.d(TAG, "feedWithLink-onclick");
        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD >= 3) { //判断连续点击间隔
            lastClick = currentClickTime;
            String message = "";

            FacebookHelper.model().feedWithLink(ctx, message, link, delegete);
        }
    }

    public static final void feedWithLink(final Activity ctx, final String message, final String link, final feedDelegete delegete) {

        LogUtil.d(TAG, "feedWithLink-msg--onclick");

        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD >= 3) { //判断连续点击间隔
            lastClick = currentClickTime;
            FacebookHelper.model().feedWithLink(ctx, message, link, delegete);
        }
    }

    /**
     * 带图片的feed，url 和 message 不使用
     *
     */
    @Deprecated
    public static final void feedWithImage(final Activity ctx, final URL url, final String message, final Bitmap bitmap, final feedDelegete delegete) {


        LogUtil.d(TAG, "feedWithImage-onclick");
        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD >= 3) { //判断连续点击间隔
            lastClick = currentClickTime;

            FacebookHelper.model().feedWithImage(ctx, bitmap,  delegete);

        }
    }

    /**
     * feed with image
     *
     * @param ctx 当前activity
     * @param bitmap
     * @param delegete
     */
    public static final void feedWithImage(final Activity ctx, final Bitmap bitmap,final feedDelegete delegete) {

        LogUtil.d(TAG, "feedWithImage-onclick");
        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD >= 3) { //判断连续点击间隔
            lastClick = currentClickTime;

            FacebookHelper.model().feedWithImage(ctx, bitmap,  delegete);

        }
    }

    /**
     * Uses the same shared lastClick throttle; a call dropped by it gives no feedback.
     */
    public static final void shareWithInstagram(final Activity ctx, final Bitmap bitmap) {
        LogUtil.d(TAG, "shareWithInstagram-onclick");
        long currentClickTime = System.currentTimeMillis() / 1000;
        final long timeD = currentClickTime - lastClick;
        if (timeD >= 3) { //判断连续点击间隔
            lastClick = currentClickTime;
            FacebookHelper.instagramFeed(ctx,bitmap);
        }
    }


    /**
     * 谷歌支付接口
     *
     * @param ctx
     * @param productid
     * @param svrId
     * @param mark
     * @param level
     * @param delegete
     */
    public static final void payWithProductIDv2(final Activity ctx, final String productid, final String svrId, final String mark, final int level, final PassportPayDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", productid, svrId, mark, level));
        payWithProductID(ctx, productid, svrId, mark, level, new PaymentListener() {
            @Override
            public void onPayment(com.soldevel.passport.sdk.billing.SkuDetails skuDetail) {
                if (skuDetail != null) {
                    delegete.txwyDidPay(
                            skuDetail.getSku(),
                            skuDetail.getAmount(),
                            skuDetail.getCur(),
                            1,
                            mark);
                }
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        });
    }

    /**
     * 获取商品信息
     *
     * @param ctx
     * @param svrID
     * @param sku
     * @param mark
     * @param delegete
     */
    public static final void googleInventory(final Activity ctx, String svrID, List<String> sku, String mark, final InventoryDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google", svrID, sku, mark));
        queryWithProducts(ctx, sku, new ProductQueringListener() {
            @Override
            public void onQuery(List<com.soldevel.passport.sdk.billing.SkuDetails> skuDetails) {
                if (skuDetails.isEmpty()) {
                    delegete.txwyDidInventory();
                } else {
                    delegete.txwyDidInventory(skuDetails);
                }
            }
        });
    }


    /**
     * Stores a PaymentListener that ignores any SkuDetails and reports success as txwyDidPay with
     * an empty svrID, amount 0, an empty itemID, isBind 1 and mark. The page itself opens through
     * the two-argument overload, which always sends level 1.
     */
    public static final void payWithWeb(Activity ctx, String svrID, final String mark, Integer level, final PassportPayDelegete delegete)
    {
        LogUtil.v("SDK","payWithWeb");

        CometOptions.m_payment_delegete = new PaymentListener(){
            @Override
            public void onPayment(com.soldevel.passport.sdk.billing.SkuDetails skuDetail){
                delegete.txwyDidPay("",0,"",1,mark);
            }

            @Override
            public void onCancel(){
                delegete.txwyPayCancelled(mark);
            }
        };
        payWithWeb(ctx,svrID);
    }

    /**
     * The Facebook route needs the marker "#FEED_WITH_FACEBOOK" at an index above 0 in imgurl; the
     * whole URL is then posted as the link. Otherwise Twitter is used if installed; if not, a
     * localized error toast appears.
     */
    public static void twitterFeed(Activity act,String content,URL imgurl ,Bitmap iconBitmap) {

        LogUtil.v(TAG,"twitterFeed-onclick");

        if(imgurl != null && imgurl.toString().indexOf("#FEED_WITH_FACEBOOK") > 0){
            FacebookHelper.model().feedWithLink(act, content, imgurl.toString(), new feedDelegete() {
                @Override
                public void txwyDidFeed(String status){
                    if(status.equals("success")){

                    }
                }
            });
        }else if(Utils.isInstalled(act,"com.twitter.android")){
            LogUtil.d(TAG,"twitterFeed");
            ShareHelper.shareToTwitter(act,content,imgurl,iconBitmap);
        }else{
            LogUtil.d(TAG,"twitter no installed");
            XDHelper.showToastByLocale(act, "MSG_SHARED_ERROR");
        }

    }

    public static void kakaoFeed(Activity act, String content,Bitmap iconBitmap) {

    }

    public static void chatroom(Activity activity) {

    }

    /**
     * Callback given to signIn and signInWithReviewMode.
     */
    public interface SignInDelegete{
        void txwyDidPassport();
    }
    /**
     * Internal payment result. onPayment can receive null when a web route finished the payment,
     * so implementations must check before use.
     */
    public interface PaymentListener{
        void onPayment(com.soldevel.passport.sdk.billing.SkuDetails skuDetail);
        void onCancel();
    }
    /**
     * Public payment callback. In the adapters here, the bid argument carries the caller's mark.
     */
    public interface PassportPayDelegete{
        void txwyWillPay(String svrID, Number amount, String itemID, Number isBind);
        void txwyDidPay(String svrID, Number amount, String itemID, Number isBind, String bid);
        void txwyDidBindAdExchange(String svrID, Number amount, String itemID, Number isBind);
        void txwyPayCancelled(String bid);
    }
    /**
     * Two overloads, so an empty query result and a non-empty one reach different methods.
     */
    public interface InventoryDelegete{
        void txwyDidInventory();
        void txwyDidInventory(List<com.soldevel.passport.sdk.billing.SkuDetails> skuDetails);
    }
    public interface ProductQueringListener{
        void onQuery(List<com.soldevel.passport.sdk.billing.SkuDetails> skuDetails);
    }
    /**
     * Result callback for the feed methods; twitterFeed passes a status that it compares with
     * "success".
     */
    public interface feedDelegete{
        void txwyDidFeed(String feedBackMsg);
    }
    /**
     * Result of the expansion-file checks. errorMsg carries the fixed error-code strings used
     * below, such as for a missing config value.
     */
    public interface VerifyObbFileListener{
        void onVerifyFinish(boolean isSuccess,String errorMsg);
    }

    /**
     * Does nothing below API 23. At 23 and above it shows the permission screen only if
     * HAS_SHOW_PERMISSIONS_ALERT is false and at least one listed permission is missing. It passes
     * true as the second argument, where requstPermissionForResult passes false.
     */
    @Deprecated
    public static void startPermissionsAlert(Activity activity, int requestCode, boolean necessaryPermisson) {
        LogUtil.d(TAG,"startPermissionsAlert");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            boolean hasShownPermissionAlert = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT,false);
            String[] permissionList = permissionsChecker.GetPermissionsList();
            if(!hasShownPermissionAlert && permissionsChecker.lacksPermissions(permissionList)) {
                PermissionsActivity.startActivityForResult(activity, true, necessaryPermisson, requestCode, permissionList);
            }
        }
    }
    /**
     * Requests a single permission, only on API 23 and above, and only when it is not already
     * granted.
     */
    public static void requstPermissionForResult(Activity activity,String permisssion,int requstCode, boolean necessaryPermisson) {
        LogUtil.d(TAG,"requstPermissionForResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            String[] list = {permisssion};
            if(permissionsChecker.lacksPermissions(list)){
                PermissionsActivity.startActivityForResult(activity, false, necessaryPermisson,requstCode, list);
            }
        }
    }

    /**
     * Receives the three button choices of the review alert once registered through
     * XDHelper.setStoreReviewListener.
     */
    public interface storeReviewListener{
        void onClickReview();
        void onClickRefuse();
        void onClickWait();
    }

    /**
     * Click time in whole seconds, shared by payment and all feed/share throttles. It starts at 0,
     * so the first call always passes.
     */
    public static long lastClick = 0;

    public static final String TAG = "SDK SDKTxwyPassport";

    private static long mClickTime = 0;//点击时间

    /**
     * 关闭
     * 开启FCM消息功能
     * @param activity
     * @param value true 开或false关
     */
    public static void firebaseMessageSwitch(Activity activity,boolean value){
        // Stores the user's choice; once stored, it overrides the config default read in
        // isFirbaseMessageSwitchOpen.
        LogUtil.d(TAG,"firebaseMessageSwitch: " + value);
        SP.putBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH,value);

    }

    /**
     * Same result as isFirbaseMessageSwitchOpen.
     */
    public static boolean getFirbaseMessageSwitchState(Activity activity){
        return isFirbaseMessageSwitchOpen(activity);
    }
    public static boolean isFirbaseMessageSwitchOpen(Activity activity){
        // When nothing is stored, the default is true unless the config value is exactly "false".
        // Example: config "false" with nothing stored gives false; after
        // firebaseMessageSwitch(true), it returns true whatever the config says.
        String config = XDHelper.getThirdParty(activity,ThirdParty.CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE);
        boolean isOpen = !TextUtils.equals(config, "false");
        return SP.getBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH,isOpen);
    }

    /**
     * 跳转到指定地址
     *
     * @param activity
     * @param url
     */
    public static void navigate(Activity activity,String url){
        // Loads the URL inside MainActivity as a "navigate" page with request code 1.
        LogUtil.d(TAG,"navigate :" + url);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type","navigate");
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 下单查询接口
     * @param queryListener 回调 {@link QueryListener}
     */
    public static void OOAPQuery(final Activity activity, final QueryListener queryListener) {
        // Returns silently, with no callback, when activity is null or no user is signed in (UID
        // 0).
        LogUtil.v(TAG, "*** OOAPQuery() ***");

        if (activity == null) {
            LogUtil.d(TAG, "activity is null , return!");
            return;
        }
        if (SP.getInt(activity,Constants.UID,0) == 0){
            LogUtil.d(TAG, "OOAPQuery()>>  user not login, return");
            return;
        }

        // Each purchase found is forwarded to the caller's queryListener with its order id and
        // Inventory.
        BillingController controller = new BillingController(activity, new QueryListener() {
            @Override
            public void onPurcharing(String orderId, Inventory skuDetails) {
                LogUtil.d(TAG, "OOAPQuery()>>  QueryListener()>> onPurcharing start");
                queryListener.onPurcharing(orderId, skuDetails);
                LogUtil.d(TAG, "OOAPQuery()>>  QueryListener()>> onPurcharing end");
            }
        });
        // The OOAP flag is set before the controller is handed to getBillingManager and before
        // queryPurchases runs.
        controller.setOOAP(true);
        BillingManager manager = BillingManager.getBillingManager(activity, controller);
        manager.queryPurchases(false);

    }

    /**
     * 下单购买接口
     * @param productID 产品ID
     * @param svrID
     * @param mark
     * @param listener 订单购买状态回调 {@link PaymentListener}
     * @param gameInfo 由 {@link QueryListener} 回调
     */
    public static void OOAPPurchase(final Activity activity,String productID, String svrID, String mark, final Inventory gameInfo, final PaymentListener listener) {
        // gameInfo is the Inventory delivered earlier by QueryListener. When no user is signed in,
        // the method returns without calling listener.
        String tag = "BillingManager>> SDKTxwyPassport>>  ";
        LogUtil.v(TAG,  tag + "*** OOAPPurchase() ***");
        final String kTag = tag+"OOAPPurchase()>>  ";

        if (SP.getInt(activity,Constants.UID,0) == 0){
            LogUtil.d(TAG, kTag + "user not login, return");
            return;
        }

        LogUtil.d(TAG, kTag + "start");
        BillingController controller = new BillingController(activity);
        BillingManager manager = BillingManager.getBillingManager(activity, controller);
        manager.OOAPPurchase(productID, svrID, mark, gameInfo, listener);

        LogUtil.d(TAG, kTag + "end");
    }

    /**
     * obbFileMd5 must be non-null because isEmpty is called on it. An empty value falls back to
     * the txwy_obbfile_md5 config; if that is empty too, the listener gets failure code 80001.
     */
    public static void verifyObbFileMd5(Activity activity,String obbFileMd5, final VerifyObbFileListener listener){
        LogUtil.d(TAG,"*** verifyObbFileMd5() ***");
        String md5 = obbFileMd5;
        if (obbFileMd5.isEmpty()){
            String configMd5 = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_OBB_FILE_MD5);
            if (TextUtils.isEmpty(configMd5)){
                LogUtil.d(TAG, "verifyObbFileMd5()--> obbMd5 is empty, config md5 is null yet!");
                listener.onVerifyFinish(false, "Error Code:80001");
                return;
            }else {
                md5 = configMd5;
                LogUtil.d(TAG,"verifyObbFileMd5()--> obbMd5 is empty,use config md5");
            }
        }

        CometUtility.verfiyObbFileMd5(activity, md5, listener);
    }

    /**
     * A size of zero or less falls back to the txwy_obbfile_size config. Example: 0 passed with
     * config "1048576" checks 1048576 bytes.
     */
    public static void verifyObbFileSize(Activity activity,long obbFileSize, final VerifyObbFileListener listener){
        LogUtil.d(TAG,"*** verifyObbFileSize() ***");
        long size = obbFileSize;
        if (obbFileSize <= 0){
            String sizeConfig = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWY_OBB_FILE_SIZE);
            // With no size configured, the method returns without calling the listener, so the
            // caller gets no result.
            if (sizeConfig.isEmpty()) {
                LogUtil.d(TAG, "verifyObbFileSize()--> 没有配置大小，默认不需要验证");
                return;
            }
            // The config value must be a decimal long, since Long.parseLong throws
            // NumberFormatException otherwise. A parsed value of zero or less gives failure code
            // 90001.
            long configSize = Long.parseLong(sizeConfig);
            LogUtil.d(TAG, "verifyObbFileSize()--> Incoming size:" + obbFileSize);
            if (configSize <= 0){
                LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error, config size is error yet!");
                listener.onVerifyFinish(false, "Error Code:90001");
                return;
            }
            size = configSize;
            LogUtil.d(TAG,"verifyObbFileSize()--> obbSize is error,use config size:" + sizeConfig);
        }

        CometUtility.verifyObbFileSize(activity, size, listener);
    }

    public static void openTapTapForum(Activity activity){
        LogUtil.d(TAG,"openTapTapForum :");
        CometPassport.openTapTapForum(activity);
    }

    /**
     * Carries an order id and Inventory out of OOAPQuery; that Inventory is what OOAPPurchase
     * expects as gameInfo.
     */
    public interface QueryListener {
        void onPurcharing(String orderId, Inventory skuDetails);
    }
}
