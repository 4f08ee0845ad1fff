/*
 * Adapts the SDKTxwyPassport account, payment and share SDK to the SdkBase channel interface, so
 * that generic SDK calls become passport calls and passport callbacks become SdkBase completion
 * calls. init sets feature flags, registers the app with the passport, and may show a splash; the
 * splash later reports back through finishListener. login and switchAccount store UIN, SESSION and
 * LOGIN_STAT, which getLoginUid, getLoginSession and hasLogin then read. Activity lifecycle hooks
 * and extendFunc JSON commands pass through to the passport, using myCtx cast to an Activity.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.StartupDialog;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.sdk.billing.SkuDetails;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkXdglobal extends SdkBase implements StartupDialog.StartupFinishListener{
    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VER = "240806";
    private static final String TAG = "UniSDK xdglobal";
    /**
     * Returned by getChannel, and checkOrder also uses it as the key that picks this channel's
     * product id from the order's per-channel map.
     */
    private static final String CHANNEL = "xdglobal_common";
    /**
     * Saved by init before the splash appears, so that finishListener can report init completion
     * when the splash closes.
     */
    private OnFinishInitListener m_initListener = null;

    public SdkXdglobal(Context ctx) {
        super(ctx);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    @Override
    public void finishListener() {
        UniSdkUtils.i(TAG, "finishListener, init finished");
        // If init never stored a listener, no completion is reported and hasInit is cleared
        // instead.
        if(m_initListener != null)
            m_initListener.finishInit(0);
        else{
            hasInit = false;
        }
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Share channel codes 108, 111 and 121 match the channel numbers that share() branches on.
        setFeature("SHARE_WITH_108", true);                  //分享到facebook
        setFeature("SHARE_WITH_111", true);                  //分享到twitter
        setFeature("SHARE_WITH_121", true);                  //分享到instagram
        setPropInt("FEATURE_HAS_LOGOUT", 1);                 //登出
        setPropInt("FEATURE_HAS_MANAGER", 1);                //打开用户中心
        setPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 1);         //切换账号
        setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);        //查询商品
        setPropInt("FEATURE_HAS_SHARE", 1);                  //分享功能

        //init passport
        String appid = getPropStr("APPID");
        String app_key = getPropStr("APP_KEY");
        String fuid = getPropStr("CPID");
        UniSdkUtils.d(TAG, "appid:"+appid+",fuid:"+fuid);
        // Registers the app with the passport before any login, payment or share call, using the
        // APPID, APP_KEY and CPID properties.
        SDKTxwyPassport.setAppInfo((Activity)myCtx, appid, app_key, fuid);

        //set language
        String lang = getPropStr("LANGUAGE_CODE");
        UniSdkUtils.d(TAG, "LANGUAGE_CODE:"+lang);
        // An empty LANGUAGE_CODE leaves the passport on its own default language.
        if(!TextUtils.isEmpty(lang)) {
            SDKTxwyPassport.setLanguage((Activity) myCtx, lang);
        }

        m_initListener = listener;
        // SPLASH is read from the global SdkMgr instance with a default of 1, so the splash shows
        // unless it is set to another value; SPLASH_COLOR comes from this instance with a default
        // of -1.
        if (1 == SdkMgr.getInst().getPropInt("SPLASH", 1)) {
            UniSdkUtils.i(TAG, "start splash");
            StartupDialog.popStartup(myCtx, this, getPropInt("SPLASH_COLOR", -1));
        }
        else
            listener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login");
        SDKTxwyPassport.signIn((Activity) myCtx, new SDKTxwyPassport.SignInDelegete() {
            @Override public void txwyDidPassport() {
                // The delegate carries no result, so success is judged only by whether passport
                // info can be read afterwards.
                SDKTxwyPassportInfo passportInfo = SDKTxwyPassport.getPassportInfo((Activity) myCtx);
                if (null == passportInfo) {
                    UniSdkUtils.d(TAG, "onLoginFailed");
                    resetCommonProp();
                    // Failure clears the shared login properties before reporting code 10, so
                    // hasLogin-based getters fall back to their not-logged-in values.
                    loginDone(10);
                }
                else {
                    UniSdkUtils.d(TAG, "ConstProp.UID:" + passportInfo.uid);
                    // The uid is turned into a String by concatenating it with an empty string.
                    setPropStr("UIN", "" + passportInfo.uid);
                    setPropStr("SESSION", passportInfo.sid);
                    // LOGIN_STAT is set before loginDone, so listeners called from loginDone
                    // already see the user as logged in.
                    setPropInt("LOGIN_STAT", 1);
                    loginDone(0);
                }
            }
        });
    }

    @Override
    public String getLoginSession() {
        // Returns the literal "not_login" rather than an empty string when no user is logged in.
        if(hasLogin())
            return getPropStr("SESSION");
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        if(hasLogin())
            return getPropStr("UIN");
        return "";
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        // A channel-specific product id wins; for example, if the map has "xdglobal_common" mapped
        // to a channel id, that id is sent, and if the entry is missing or empty the order's
        // generic product id is used.
        String pId = orderInfo.getSdkPids().get(getChannel());  //从getSdkPids()里面根据渠道取的配置商品id
        if(TextUtils.isEmpty(pId))
            pId = orderInfo.getProductId();
        final String productId = pId;
        UniSdkUtils.d(TAG, "checkorder, paycode:"+productId);

        // Server id defaults to "1" and grade to 0 when the game has not uploaded user info.
        final String hostId = getPropStr("USERINFO_HOSTID", "1");    //server id
        final int grade = getPropInt("USERINFO_GRADE", 0);           //与userInfo一致
        UniSdkUtils.d(TAG,String.format("pId:%s, hostId:%s, orderId:%s, grade:%s", productId, hostId, orderInfo.getOrderId(), grade));
        SDKTxwyPassport.payWithProductID((Activity) myCtx, productId, hostId, orderInfo.getOrderId(), grade, new SDKTxwyPassport.PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetails) {
                UniSdkUtils.d(TAG, "checkorder success:" + skuDetails);
                // Status 2 is set when the payment callback fires and status 3 when it is
                // cancelled; checkOrderDone receives the same OrderInfo object in both cases.
                orderInfo.setOrderStatus(2);
                checkOrderDone(orderInfo);
            }

            @Override
            public void onCancel() {
                UniSdkUtils.d(TAG, "checkorder fail");
                orderInfo.setOrderStatus(3);
                checkOrderDone(orderInfo);
            }
        });
    }

    @Override
    public void logout() {
        // Local login state is cleared and logoutDone(0) is reported straight after signOut
        // returns, without waiting for any callback.
        SDKTxwyPassport.signOut((Activity)myCtx);
        UniSdkUtils.d(TAG, "onLogoutSucc");
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void switchAccount() {
        UniSdkUtils.d(TAG, "switchAccount");
        // Signs out first so signIn offers a fresh account choice.
        SDKTxwyPassport.signOut((Activity)myCtx);
        SDKTxwyPassport.signIn((Activity) myCtx, new SDKTxwyPassport.SignInDelegete() {
            @Override
            public void txwyDidPassport() {
                SDKTxwyPassportInfo passportInfo = SDKTxwyPassport.getPassportInfo((Activity) myCtx);
                // If no passport info follows the re-sign-in, the switch is reported as a logout
                // with code 0 rather than a failed login.
                if (null == passportInfo) {
                    UniSdkUtils.d(TAG, "onLogoutSucc");
                    resetCommonProp();
                    logoutDone(0);
                }
                else {
                    UniSdkUtils.d(TAG, "ConstProp.UID:" + passportInfo.uid);
                    setPropStr("UIN", "" + passportInfo.uid);
                    setPropStr("SESSION", passportInfo.sid);
                    setPropInt("LOGIN_STAT", 1);
                    loginDone(0);
                }
            }
        });
    }

    @Override
    public void openManager() {
        UniSdkUtils.d(TAG, "openManager");
        String hostId = getPropStr("USERINFO_HOSTID", "1");
        // The default display name is used when USERINFO_NAME has not been set.
        String name = getPropStr("USERINFO_NAME", "未登入");

        UniSdkUtils.d(TAG, String.format("hostId:%s,name:%s", hostId, name));
        // The app version code is passed as a decimal string.
        SDKTxwyPassport.userCenter((Activity) myCtx, hostId, name, ""+UniSdkUtils.getAppVersionCode(myCtx));
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo");
        String hostId = getPropStr("USERINFO_HOSTID", "1");
        int grade = getPropInt("USERINFO_GRADE", 0);

        UniSdkUtils.d(TAG, String.format("hostId:%s,grade:%s", hostId, grade));
        // Sends the same server id and grade defaults that checkOrder uses.
        SDKTxwyPassport.trackAccount((Activity) myCtx, hostId, grade);
    }

    @Override
    public void updateAchievement(String achievementId, int changeCount) {
        // Both arguments are ignored; every call reports the same unlock event.
        SDKTxwyPassport.evtUnlockedAchievement((Activity) myCtx);
    }

    @Override
    public void querySkuDetails(String itemType, List<String> skuList) {
        UniSdkUtils.d(TAG, "call querySkuDetails, sku size:"+skuList.size());
        // The skuList is handed to the passport as given, so the ids must already be this
        // channel's product ids.
        SDKTxwyPassport.queryWithProducts((Activity)myCtx, skuList , new SDKTxwyPassport.ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> skuDetailsList) {
                List<SkuDetailsInfo> skuDetailsInfos = new ArrayList<>();
                // A null result list counts as failure, but querySkuDetailsDone still runs, with
                // an empty list.
                if (null != skuDetailsList) {
                    UniSdkUtils.d(TAG, "querySkuDetails success, size:"+skuDetailsList.size());
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // The numeric amount is converted to a String for SkuDetailsInfo, next to
                        // the already formatted display price and the currency code.
                        SkuDetailsInfo skuDetailsInfo = new SkuDetailsInfo(skuDetails.getSku(), skuDetails.getType(), skuDetails.getDisplayPrice(),
                                String.valueOf(skuDetails.getAmount()), skuDetails.getCur(), skuDetails.getTitle(), skuDetails.getDescription());
                        UniSdkUtils.d(TAG, skuDetailsInfo.toString());
                        skuDetailsInfos.add(skuDetailsInfo);
                    }
                }
                else
                    UniSdkUtils.d(TAG, "querySkuDetails fail");
                querySkuDetailsDone(skuDetailsInfos);
            }
        });
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString yields an empty string for a missing methodId, which matches no branch, so
            // such calls are ignored.
            String methodId = obj.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:"+methodId);
            // Matching is exact for evtCompletedTutorial, setLanguage and evtTrack, but
            // case-insensitive for bugReport and storeReview.
            if ("evtCompletedTutorial".equals(methodId)) {
                SDKTxwyPassport.evtCompletedTutorial((Activity)myCtx);
                // The request JSON is echoed back unchanged to signal that the event was sent.
                extendFuncCall(obj.toString());
            }
            else if ("bugReport".equalsIgnoreCase(methodId)) {
                String hostId = getPropStr("USERINFO_HOSTID","1");
                // Unlike openManager, no default name is given here.
                String name = getPropStr("USERINFO_NAME");

                UniSdkUtils.d(TAG, String.format("hostId:%s,name:%s", hostId, name));
                SDKTxwyPassport.bugReport((Activity)myCtx, hostId, name, ""+UniSdkUtils.getAppVersionCode(myCtx));
            }
            else if("storeReview".equalsIgnoreCase(methodId))
                storeReview(obj);
            else if("setLanguage".equals(methodId)) {    //设置语言
                String langId = obj.optString("langID");
                setLanguage(langId);
            }
            else if("evtTrack".equals(methodId)) {   //上报自定义数据
                String eventName = obj.optString("eventName");
                evtTrack(eventName);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:"+e.getMessage());
        }
    }

    /**
     * Each of the three button callbacks writes its own name into the request's "result" field and
     * echoes the whole object back through extendFuncCall.
     */
    private void storeReview(final JSONObject obj) {
        SDKTxwyPassport.storeReview((Activity)myCtx, new SDKTxwyPassport.storeReviewListener() {
            @Override
            public void onClickReview() {
                try {
                    UniSdkUtils.d(TAG, "onClickReview");
                    // The captured object is changed in place, so the echoed JSON keeps methodId
                    // and any other request fields.
                    obj.put("result", "onClickReview");
                    extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "storeReview JSONException:" + e.getMessage());
                }
            }

            @Override
            public void onClickWait() {
                try {
                    UniSdkUtils.d(TAG, "onClickWait");
                    obj.put("result", "onClickWait");
                    extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "storeReview JSONException:" + e.getMessage());
                }
            }

            @Override
            public void onClickRefuse() {
                try {
                    UniSdkUtils.d(TAG, "onClickRefuse");
                    obj.put("result", "onClickRefuse");
                    extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "storeReview JSONException:" + e.getMessage());
                }
            }
        });
    }

    private void setLanguage(String langId) {
        // Unlike init, this call passes an empty langID straight to the passport.
        if(myCtx != null) {
            UniSdkUtils.d(TAG, "setLanguage, langID="+langId);
            SDKTxwyPassport.setLanguage((Activity) myCtx, langId);
        }
    }

    private void evtTrack(String eventName) {
        if(myCtx != null) {
            UniSdkUtils.d(TAG, "evtTrack, eventName="+eventName);
            SDKTxwyPassport.evtTrack((Activity) myCtx, eventName);
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result only when the passport reports it did not handle the
        // request code.
        if(!SDKTxwyPassport.handleActivityResult((Activity)myCtx, requestCode, resultCode, data))
            super.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Always forwarded to the passport; the base class is not called.
        SDKTxwyPassport.onRequestPermissionsResult((Activity)myCtx, requestCode, permissions, grantResults);
    }

    @Override
    public void sdkOnResume() {
        if(myCtx != null)
            SDKTxwyPassport.onResume((Activity)myCtx);
    }

    @Override
    public void sdkOnStop() {
        if(myCtx != null)
            SDKTxwyPassport.onStop((Activity)myCtx);
    }

    @Override
    public void share(final ShareInfo shareInfo) {
        // Taken from the ShareInfo bitmap if present, else decoded from the image file path, and
        // may still be null if decoding fails.
        Bitmap bitmap;
        UniSdkUtils.d(TAG, "shareInfo="+shareInfo);
        // A missing context or ShareInfo reports failure at once without calling the passport.
        if(myCtx == null){
            UniSdkUtils.i(TAG, "myCtx is null");
            shareFinished(false);
            return;
        }
        if(shareInfo == null){
            UniSdkUtils.i(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        bitmap = shareInfo.getShareBitmap();
        if(bitmap == null)
            bitmap = BitmapFactory.decodeFile(shareInfo.getImage()); //read bitmap from file
        String msg = shareInfo.getText();  //message
        String url = shareInfo.getLink(); //link
        // Channel values other than 108, 111 and 121 match no branch, so shareFinished is never
        // called for them.
        if(shareInfo.getShareChannel() == 108){ //facebook
            // Only the exact type "TYPE_LINK" shares a link; every other type, including null,
            // shares the bitmap.
            if("TYPE_LINK".equals(shareInfo.getType())) { //link
                UniSdkUtils.i(TAG, "share to facebook link, link = " + url);
                SDKTxwyPassport.feedWithLink((Activity) myCtx, url, new SDKTxwyPassport.feedDelegete() {
                    @Override
                    public void txwyDidFeed(String s) {
                        // Only the exact callback string "success" counts as success; any other
                        // value reports failure.
                        if (s.equals("success")) {
                            shareFinished(true);
                        } else {
                            shareFinished(false);
                        }
                    }
                });
            }else {  //image
                UniSdkUtils.i(TAG, "share to facebook image, bitmap = " + bitmap);
                SDKTxwyPassport.feedWithImage((Activity) myCtx, bitmap, new SDKTxwyPassport.feedDelegete() {
                    @Override
                    public void txwyDidFeed(String s) {
                        if (s.equals("success")) {
                            shareFinished(true);
                        } else {
                            shareFinished(false);
                        }
                    }
                });
            }
        }else if(shareInfo.getShareChannel() == 111){ //twitter
            UniSdkUtils.i(TAG, "share to twitter, bitmap = " + bitmap + ", msg = " + msg + ", url = " + url);
            try {
                // A link that does not parse as a URL reports failure before the passport is
                // called.
                URL shareUrl = new URL(url);
                SDKTxwyPassport.twitterFeed((Activity) myCtx, msg, shareUrl, bitmap);
                // Success is reported as soon as twitterFeed returns, since this call gives no
                // result callback.
                shareFinished(true);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                UniSdkUtils.e(TAG, "url parse error");
                shareFinished(false);
            }
        }else if(shareInfo.getShareChannel() == 121){ //instagram
            UniSdkUtils.i(TAG, "share to instagram, bitmap = " + bitmap);
            SDKTxwyPassport.shareWithInstagram((Activity) myCtx, bitmap);
            // As with channel 111, success is reported as soon as the passport call returns.
            shareFinished(true);
        }
    }
}
