/*
 * Sends SDK lifecycle and game events to TapDB, AppsFlyer, Facebook (through FacebookHelper) and
 * Firebase Analytics. Each back end is switched on by a config value read through
 * XDHelper.getThirdParty, using the key constants declared here. startUp sets up TapDB and
 * AppsFlyer. Sign-in, account, payment, tutorial and achievement calls then send each event to
 * every enabled back end. evtTrack is the shared path for custom events: it applies deduplication
 * through EventHelper and channel filtering through CometUtility before sending. State that must
 * outlast a single call, such as the guest-login flag, the first-use time and the last tracked
 * event name, is kept in SP preferences.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.tapdb.sdk.TapDB;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdParty {
    private static final String TAG = "SDK: ThirdParty";

    // 配置项键名
    public static final String CONFIG_API = "txwy_api";
    public static final String CONFIG_TXWY_APPID = "txwysdk_config_appid";
    public static final String CONFIG_TXWY_IS_OPEN_TERMS = "txwy_is_open_terms";  // 是否开启登录注册 条款复选框
    public static final String CONFIG_TXWY_FUID = "txwysdk_config_fuid";            // 发行商标识(区分渠道包)
    public static final String CONFIG_TXWY_LOGIN_TYPE = "txwy_login_facebook_or_twitter";  // 登录方式 facebook 或 twitter
    public static final String CONFIG_TXWYSDK_HOST = "txwysdk_host";                // SDK接口域名
    public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";                // SDK支付第三方相关接口
    public static final String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";           // SDK用户中心
    public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";   // SDK忘记密码
    public static final String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";    // SDK客服中心
    public static final String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";       // SDK支付接口域名
    public static final String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
    public static final String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";             // 游戏平台名称
    public static final String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";                       // WeGames平台定义的游戏标识
    public static final String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";                        // WeGames统计平台定义的游戏密钥
    public static final String CONFIG_APPSFLYER_ID = "txwysdk_appflyer"; // AF配置
    public static final String CONFIG_FIREBASE = "txwysdk_firebase"; // Firebase 配置true/false
    public static final String CONFIG_MAIN_CLOSE = "txwysdk_main_close"; // 主程关闭SDK登陆、充值接口 配置true/false
    public static final String CONFIG_TXWY_OPEN_TAP_LOGIN_VIEW = "txwy_open_tap_loginview"; // 是否开启tap登陆界面样式配置
    public static final String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk"; // 充值sk配置
    public static final String CONFIG_TXWY_GOOGLE_LOGIN_GAME = "txwy_google_login_use_game"; // google购买单独判断
    public static final String CONFIG_TXWY_CBT_PAYMENT = "txwy_cbt_payment"; // cbt google购买单独判断
    public static final String CONFIG_GOOGLE_TRACKER = "ga_trackingId"; // GA统计项目id配置
    public static final String CONFIG_KAKAO_APP_KEY = "kakao_app_key"; // KAKAO 登陆注册key配置
    public static final String CONFIG_TWITTER_PROVIDER_AUTHORITIES = "twitter_provider_authorities"; // twitter provider authorities 的provider配置
    public static final String CONFIG_FACEBOOK_APP_ID = "facebook_app_id"; // Facebook APP_ID 的配置
    public static final String CONFIG_GOOGLE_LOGIN_WAY = "google_login_way"; // google 登陆方式配置
    public static final String CONFIG_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";
    public static final String CONFIG_LYQM = "txwy_config_lyqm"; // 落地页渠道号
    public static final String CONFIG_TXWY_SHOW_ACCOUNT_ENTRY = "txwy_show_account_entry"; // 是否显示账号入口
    public static final String CONFIG_TXWY_LOGIN_V4_VIEW = "txwy_login_v4_view"; // 登陆界面样式配置
    public static final String CONFIG_TXWY_LOGIN_SHOW_FB_OR_TW_BY_LAN = "txwy_login_show_fb_or_tw_by_language"; // 是否根据语言显示 FB 登陆 或者 Twitter 登陆
    public static final String CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE = "txwy_terms_default_checked_firebase"; // 条款默认勾选配置
    public static final String CONFIG_TXWY_LOGIN_BACKPRESSED_NO_DIALOG = "txwy_login_backpressed_no_dialog"; // Login 界面 按下返回键不提示
    public static final String CONFIG_TXWY_SHOW_EUROPE_TERMS = "txwy_show_europe_terms"; // Login 界面 控制是否显示欧洲用户协议
    public static final String CONFIG_TXWY_OPEN_TAP_FOR_CHECK = "txwy_open_tap_for_check"; // 开启Tap检测
    public static final String CONFIG_TXWY_STORE_REVIEW_ALERT = "txwy_store_review_need_alert"; // 商店评价是否需要弹框
    public static final String CONFIG_TXWY_TXWY_IS_SHOW_LOGOUT_TOAST = "txwy_is_show_logout_toast"; // 是否显示登出提示
    public static final String CONFIG_TXWY_OBB_FILE_MD5 = "txwy_obbfile_md5"; // obb文件MD5配置
    public static final String CONFIG_TXWY_OBB_FILE_SIZE = "txwy_obbfile_size"; // obb文件大小配置
    public static final String CONFIG_TXWY_BACK_NEED_DID = "txwy_back_need_did";

    public static final String CONFIG_TXWY_TAPDB_DOMIAN = "txwy_tapdab_domain"; // TapDB的domin 地址
    public static final String CONFIG_TXWY_PASSPORT_DOMIAN = "txwy_passport_domain"; // passport的domin 地址

    /**
     * Platform names that isPlatform compares against. The configured value is lowercased before
     * comparison, but the argument is not, so callers should pass these lowercase constants.
     */
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public static final String GAME_PLATFORM_NAME_WEGAMES = "wegames";

    public static boolean isPlatform(Activity ctx, String platName) {
        // The config value is lowercased and then compared exactly with platName, so a config
        // value of "TXWY" matches GAME_PLATFORM_NAME_TXWY.
        return XDHelper.getThirdParty(ctx, CONFIG_GAME_PLATFORM_NAME).toLowerCase().equals(platName);
    }

    public static boolean hasTyrantdbID(Activity ctx) {
        // A TapDB id counts as present when the config value is non-empty. The code calls length()
        // directly, so it assumes getThirdParty returns a non-null string.
        String tyrantID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
        return tyrantID.length() > 0;
    }

    static void startUp(Activity ctx, String fuid) {
        // 初始化TapDB
        try
        {
            // TapDB is initialised only when an id is configured. The whole block sits in a try,
            // so an exception here is logged and AppsFlyer initialisation below still runs.
            final String tyrantID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
            if (tyrantID.length() > 0){
                LogUtil.d(TAG, "初始化TapDB");
                String tapdb = XDHelper.getThirdParty(ctx,CONFIG_TXWY_TAPDB_DOMIAN);
                // The host must be set before TapDB.init. A custom domain from config takes
                // priority, and the built-in host is used only when that value is empty.
                if(!TextUtils.isEmpty(tapdb)){
                    TapDB.setHost(tapdb);
                }else{
                    TapDB.setHost("https://e-sg.tapdb.net/");
                }
                // fuid is passed through as TapDB's channel argument.
                TapDB.init(ctx, tyrantID, fuid, null);
            }
        }catch (Exception e){
            LogUtil.e(TAG, "初始化TapDB发生异常");
            e.printStackTrace();
        }

        // Runs after the TapDB block, whether TapDB succeeded, failed or was skipped.
        initAppFlyer(ctx);
    }

    private static void initAppFlyer(final Activity ctx) {
        LogUtil.d(TAG, "initAppFlyer()");
        // 配置AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // An empty or missing AppsFlyer key makes initialisation a no-op, so AppsFlyer is never
        // initialised or started in that case.
        if(TextUtils.isEmpty(AFDev)){
            LogUtil.e(TAG, "appflyer key is empty , initAppFlyer return! ");
            return;
        }
        LogUtil.d_permission(TAG, "AF_DEV_KEY: " + AFDev);
        // The conversion listener only logs what it receives. Attribution data is not stored or
        // forwarded anywhere.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "AppsFlyer attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.d(TAG, "AppsFlyer error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "AppsFlyer attribute: " + attrName + " = " +
                            conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d(TAG, "AppsFlyer error onAttributionFailure : " + errorMessage);
            }
        };
        // Both init and start use the application context rather than the Activity, so the library
        // does not hold on to the Activity. init runs before start.
        AppsFlyerLib.getInstance().init(AFDev, conversionListener, ctx.getApplicationContext());
        AppsFlyerLib.getInstance().start(ctx.getApplicationContext());
        // Library debug logging is enabled only when LogUtil output is on. setDebugLog is never
        // called with false.
        if (LogUtil.isOutLog) {
            LogUtil.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        } else {
            LogUtil.d(TAG, "AppsFlyerLib setDebugLog false");
        }
    }

    public static void didSignIn(final Activity ctx) {
        LogUtil.d("SDK", "didSignIn");
        // TapDB identifies the user by the stored GUID. If the GUID is empty, the numeric UID is
        // used instead; when no UID is stored either, the default 0 makes the user id "0".
        if (hasTyrantdbID(ctx)) {
            String guid = SP.getString(ctx, Constants.GUID, "");
            LogUtil.d(TAG, "didSignIn()--> guid: " + guid);
            int uid = SP.getInt(ctx, Constants.UID, 0);
            LogUtil.d(TAG, "didSignIn()--> uid: " + uid);
            if(TextUtils.isEmpty(guid)){
                guid = String.valueOf(uid);
                LogUtil.d(TAG, "didSignIn()--> guid is empty,use uid value! "+ guid);
            }

            TapDB.setUser(guid);
            TapDB.setName(SP.getString(ctx, Constants.USERNAME, ""));

        }

        // Facebook 完成注册事件
        FacebookHelper.model().completedRegistration(ctx);
        // 判断appsFlyer开启
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // AppsFlyer counts as enabled whenever its key is non-empty. The registration method is
        // sent as an empty string.
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", "");
            AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", eventValue);
        }
        // Firebase is enabled only by the exact, case-sensitive string "true". A value such as
        // "TRUE" leaves it off.
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LOGIN, null);
        }

        // 判断登录上线时长发送
        trackLoginTime(ctx);

    }

    /**
     * Picks a single milestone event from the seconds elapsed since FIRST_USED_TIME. The current
     * time is divided down to seconds, so the stored value must also be in seconds. Example: a
     * first use 30000 seconds ago passes the 8-hour bound of 28800 but not the 24-hour bound of
     * 86400, so signin_8 is sent.
     */
    public static void trackLoginTime(Activity ctx){
        LogUtil.d(TAG, "trackLoginTime");
        // When no first-use time is stored, the default 0 makes the gap the full epoch time in
        // seconds. That is far beyond three days, so nothing is sent.
        Long firstTime = SP.getLong(ctx,Constants.FIRST_USED_TIME, 0l);
        Long currentTime = System.currentTimeMillis() / 1000;
        Long spaceDate = currentTime - firstTime;

        LogUtil.d(TAG, "trackLoginTime spaceDate : "+spaceDate);
        int twoHours = 2 * 60 * 60;
        int fourHours = 4 * 60 * 60;
        int eightHours = 8 * 60 * 60;
        int oneDays = 24 * 60 * 60;
        // 两天
        int twoDays = 48 * 60 * 60;
        // 三天
        int threeDays = 72 * 60 * 60;

        // Anything over 259200 seconds (three days) is ignored. Each check uses >=, so exactly
        // 172800 seconds sends signin_48. Gaps under 7200 seconds send nothing. Deduplication is
        // requested, so repeat logins within the same band go through evtTrack's dedup check.
        if (spaceDate > threeDays) {
            LogUtil.d(TAG, "trackLoginTime spaceDate > threeDays , return!");
        }else if (spaceDate >= twoDays ) {
            LogUtil.d(TAG, "trackLoginTime signin_48");
            evtTrack(ctx,"signin_48",true);
        } else if (spaceDate >= oneDays) {
            LogUtil.d(TAG, "trackLoginTime signin_24");
            evtTrack(ctx,"signin_24",true);
        } else if (spaceDate >= eightHours) {
            LogUtil.d(TAG, "trackLoginTime signin_8");
            evtTrack(ctx,"signin_8",true);
        }else if (spaceDate >= fourHours ) {
            LogUtil.d(TAG, "trackLoginTime signin_4");
            evtTrack(ctx,"signin_4",true);
        } else if (spaceDate >= twoHours) {
            LogUtil.d(TAG, "trackLoginTime signin_2");
            evtTrack(ctx,"signin_2",true);
        }
    }

    /**
     * Tags the TapDB user with server and level, then records a level event on AppsFlyer, Facebook
     * and Firebase for whichever are enabled.
     */
    public static void trackAccount(Activity ctx, String svrid, Integer level) {
        if (hasTyrantdbID(ctx)) {
            TapDB.setServer(svrid);
            TapDB.setLevel(level);
        }

        // 判断appsFlyer开启
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(ctx, "af_level_achieved", eventValue);
        }

        FacebookHelper.model().trackAccount(ctx, svrid, level);

        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            Bundle bundle = new Bundle();
            // putLong unboxes the Integer level, so a null level throws a NullPointerException
            // here when Firebase is enabled.
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        }

        LogUtil.d("SDK", "set over");
    }

    static void willPayment(Context context, String productID) {

    }

    public static void paymentSuccess(final Activity ctx, String productID, Integer price, String orderid, String cur) {
        // A guest login turns a successful payment into the IS_GUEST_RECHARGE flag. The flag is
        // only ever set to true here, never cleared.
        Boolean isGuestLogin = SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false);
        if (isGuestLogin) { // 游客登录时记录游客充值
            SP.putBoolean(ctx, Constants.IS_GUEST_RECHARGE, true);
        }

        // 判断appsFlyer开启
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            // Locale.CHINA fixes the number formatting of the log line. %d needs price to be an
            // Integer, which the signature ensures.
            LogUtil.d("SDK", String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %d, %s, %s)", productID, price, orderid, cur));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // af_content_type is always reported as "google", whatever the purchase path.
            eventValue.put("af_revenue", price);
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id",productID);
            eventValue.put("af_currency",cur);
            AppsFlyerLib.getInstance().logEvent(ctx, "af_purchase", eventValue);
        }

        // Per-product events are skipped when productID is empty. The AppsFlyer purchase above is
        // still sent in that case.
        if(!TextUtils.isEmpty(productID)){
            // replaceAll takes a regex, so the dot is escaped to mean a literal period. For
            // example, "com.game.gold" becomes "pid_com_game_gold".
            String productIDEvent = "pid_" + productID.replaceAll("\\.","_");
            LogUtil.d(TAG,"paymentSuccess , eventName: "+productIDEvent);
            FacebookHelper.model().evtTrack(ctx,productIDEvent);

            // The same per-product name is sent to Firebase as a custom event with no parameters.
            if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                LogUtil.d(TAG,"paymentSuccess  FirebaseAnalytics tranckEnvent： "+productIDEvent);
                firebaseAnalytics.logEvent(productIDEvent, null);
            }
        }
    }


    /**
     * 解析支付成功返回的事件列表，每个事件按次数 n 上报
     * @param jsonParam 包含 events 数组，元素格式 {"evt":事件名,"n":次数}
     */
    public static void parsePaySuccessEvents(Activity activity, JSONObject jsonParam){

        LogUtil.d(TAG,"parsePaySuccessEvents()");
        // A null object or one without an events array does nothing.
        if (jsonParam != null && jsonParam.has("events")) {
            try {
                JSONArray jsonArray = jsonParam.getJSONArray("events");
                // An element whose n is zero or negative is skipped. Each repeat calls evtTrack
                // with deduplicate true, so a name beginning with "dup" skips the dedup check on
                // every repeat. A JSONException on any element, such as a missing evt or n, stops
                // the loop; events already sent stay sent.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String evt = jsonObject.getString("evt");
                        int number = jsonObject.getInt("n");
                        if (number > 0) {
                            LogUtil.d(TAG,"event: "+evt+"  number: "+number);
                            for (int j = 0; j < number; j++) {
                                evtTrack(activity,evt,true);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新手教程完成
     */
    public static void eventCompletedTutorial(Activity ctx) {
        // The tutorial flag is written before any event is sent, so it is stored even if tracking
        // is skipped.
        SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);

        // FaceBook
        FacebookHelper.model().evtCompletedTutorial(ctx);
        // 判断用户appsFlyer开启
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_tutorial_completion")) {
                LogUtil.d(TAG,"eventCompletedTutorial>> 统计：af_tutorial_completion");

                Map<String, Object> eventValue = new HashMap<String, Object>();
                //<String> [af_tutorial_id] - Optional
                eventValue.put("af_tutorial_id", "TUTORIAL_ID"); // String
                AppsFlyerLib.getInstance().logEvent(ctx, "af_tutorial_completion", eventValue);
            }else {
                LogUtil.d(TAG,"eventCompletedTutorial>> 取消统计: af_tutorial_completion");
            }
        }
        // 判断用户FireBase开启
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            // The Firebase event is deduplicated under its own name, separately from the AppsFlyer
            // check above.
            if(!EventHelper.getInstance(ctx).trackedEvent(ctx,FirebaseAnalytics.Event.TUTORIAL_COMPLETE)){
                LogUtil.d(TAG,"eventCompletedTutorial>> 统计："+FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
                FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
            }else {
                LogUtil.d(TAG,"eventCompletedTutorial>> 取消统计："+FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
            }
        }
    }

    /**
     * 解锁成就
     */
    public static void eventUnlockedAchievement(Activity ctx) {
        // This literal is the event name passed to Facebook. The AppsFlyer and Firebase calls
        // below use their own standard event names.
        String eventName = "evtUnlockedAchievement";
        SP.putInt(ctx, Constants.ROLE_ACHIEVEMENT, 1);

        // FaceBook
        FacebookHelper.model().evtUnlockedAchievement(ctx, eventName);
        // 判断用户appsFlyer开启
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_achievement_unlocked")) {
                LogUtil.d(TAG,"eventUnlockedAchievement>> 统计：af_achievement_unlocked");
                // event_name: "af_achievement_unlocked", event_value：{"af_achievement_id":"your_achievement_id"}
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_achievement_id", "ACHIEVEMENT_ID"); // String
                AppsFlyerLib.getInstance().logEvent(ctx, "af_achievement_unlocked", eventValue);
            }else {
                LogUtil.d(TAG,"eventUnlockedAchievement>> 取消统计：af_achievement_unlocked");
            }
        }

        // 只统计第一次完成的
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            // As with AppsFlyer, the Firebase event is sent only while EventHelper does not report
            // it as already tracked. The achievement id is a fixed literal.
            if(!EventHelper.getInstance(ctx).trackedEvent(ctx,FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT)){
                LogUtil.d(TAG,"eventUnlockedAchievement>> 统计："+FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "ACHIEVEMENT_ID");
                FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            }else {
                LogUtil.d(TAG,"eventUnlockedAchievement>> 取消统计："+FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT);
            }
        }
    }

    /**
     * 根据事件名称evtName，deduplicate选择性去重处理，自定义事件evtTrack
     * @param ctx
     * @param evtName
     * @param deduplicate 是否去重，dup开头的事件不去重
     */
    public static void evtTrack(Activity ctx,String evtName,boolean deduplicate) {
        // Order of checks: a dup prefix turns deduplication off, then the dedup check runs, then
        // the channel filter, then the sends. A null evtName would throw at isEmpty.
        LogUtil.v(TAG,"--evtTrack()-- evtName: "+evtName );
        if (!evtName.isEmpty() && evtName.startsWith("dup")) {
            deduplicate = false;
        }

        // When deduplication is on and EventHelper reports the name as already tracked, nothing is
        // sent and no preference is written.
        if (deduplicate && (EventHelper.getInstance(ctx).trackedEvent(ctx, evtName))) {
            LogUtil.d(TAG,"evtTrack>> 取消统计："+evtName);
            return;
        } else {
            // If CometUtility reports the event as transferred, the method returns before the
            // preference write and before any back end is called.
            if (CometUtility.eventTrackTransferred(ctx,evtName)) { // 渠道过滤
                return;
            }

            // Stores the name of the last event that passed the filters under the ROLE_ACHIEVEMENT
            // preference key.
            SP.putString(ctx, Constants.ROLE_ACHIEVEMENT, evtName);
            // FaceBook
            FacebookHelper.model().evtUnlockedAchievement(ctx, evtName);
            // 判断用户appsFlyer开启
            String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
            if (AFDev.length() > 0) {
                // AppsFlyer receives the raw evtName with an empty value map.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().logEvent(ctx,evtName,eventValue);
            }

            // 判断用户FireBase开启
            if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
                LogUtil.d(TAG,"evtTrack firebase -start- "+evtName);
                // Firebase receives evtName unchanged with an empty Bundle, so the name must
                // already be one Firebase will accept.
                Bundle bundle = new Bundle();
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                // 记录事件
                firebaseAnalytics.logEvent(evtName, bundle);
                LogUtil.d(TAG,"evtTrack firebase -end- "+evtName);
            }
        }
    }

    /**
     * 获取FirebaseMessaging依赖配置的版本号
     */
    public static String getFirebaseMessageVer() {
        LogUtil.v(TAG,"**--getFirebaseMessageVer()--**");
        String firebaseMessageVersion = "23.0.5";
        LogUtil.d(TAG,"getFirebaseMessageVer: "+firebaseMessageVersion);
        return firebaseMessageVersion;
    }


    /**
     * 获取Firebase的SDK版本号
     */
    public static String getFirebaseVer(Activity activity) {

        String firebaseVersion = "";
        // The fixed string is returned only when Firebase is enabled by the exact string "true".
        // Otherwise the result is empty.
        if (XDHelper.getThirdParty(activity, CONFIG_FIREBASE).equals("true")) {
            // 固定值
            firebaseVersion = "20.1.1";
        } else {
            LogUtil.i(TAG, "firebase not config , firebaseVersion is emtpy ! ");
        }

        return firebaseVersion;
    }

    /**
     * 获取AppsFlyer的SDK版本号
     */
    public static String getAppsflyerVer(Activity activity) {

        String appsflyerVersion = "";
        String AFDev = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if(!TextUtils.isEmpty(AFDev)) {
            appsflyerVersion = AppsFlyerLib.getInstance().getSdkVersion();
        } else {
            LogUtil.i(TAG, "appflyer key is empty , appsflyerVersion is emtpy ! ");
        }

        return appsflyerVersion;
    }
}
