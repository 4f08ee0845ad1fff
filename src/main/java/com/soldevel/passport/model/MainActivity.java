package com.soldevel.passport.model;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.FragmentBackHandler;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The passport SDK's screen. By the Intent's "type" it shows the sign-in fragment ("login", or the
 * extra autologin "true") or a web page in WebViewsShow: "thirdPay", "navigate", "bugReport",
 * "userCenter", "iLike"; the page's address is built from the configured hosts and the extras.
 * The back key goes to the shown fragment. A sign-in screen that closes without a sign-in tells
 * CometPassport (signInClosed), which answers the waiting sign-in.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "SDK MainActivity";

    /** webType of the web pages (the sign-in fragment's pages are 1 and 2). */
    public static final int WEB_TYPE_THIRD_PAY = 3;
    public static final int WEB_TYPE_NAVIGATE = 4;
    public static final int WEB_TYPE_BUG_REPORT = 5;
    public static final int WEB_TYPE_USER_CENTER = 6;
    public static final int WEB_TYPE_ILIKE = 7;

    // true for the sign-in screen (type "login" or autologin)
    private boolean signInScreen = false;
    // true when this sign-in screen handed the sign-in on to a new autologin screen
    private boolean signInContinues = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XDHelper.getIdentifier(this, "txwy_activity_main", "layout"));

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        signInScreen = "login".equals(type) || "true".equals(intent.getStringExtra("autologin"));
        LogUtil.d(TAG, "onCreate type: " + type + " signIn: " + signInScreen);

        if (signInScreen) {
            show(new XDWayLoginActivity());
            return;
        }

        int webType;
        String url;
        if ("thirdPay".equals(type)) {
            webType = WEB_TYPE_THIRD_PAY;
            url = pageUrl(ThirdParty.CONFIG_TXWYSDK_THIRD_PAY_HOST, "thirdpay.html",
                    "appid", appid(), "uid", uid(), "svrId", extra("svrId"), "productid", extra("productid"),
                    "mark", extra("mark"), "level", extra("level"));
        } else if ("navigate".equals(type)) {
            webType = WEB_TYPE_NAVIGATE;
            url = extra("url");
        } else if ("bugReport".equals(type)) {
            webType = WEB_TYPE_BUG_REPORT;
            url = pageUrl(ThirdParty.CONFIG_TXWYSDK_SERVICE_CENTER_HOST, "bugreport.html",
                    "appid", appid(), "uid", uid(), "svrId", extra("svrId"), "nickname", extra("nickname"),
                    "version", extra("version"));
        } else if ("userCenter".equals(type)) {
            webType = WEB_TYPE_USER_CENTER;
            url = pageUrl(ThirdParty.CONFIG_TXWYSDK_USER_CENTER_HOST, "usercenter.html",
                    "appid", appid(), "uid", uid(), "sid", SP.getString(this, Constants.SID, ""),
                    "svrId", extra("svrId"), "nickname", extra("nickname"), "version", extra("version"));
        } else if ("iLike".equals(type)) {
            webType = WEB_TYPE_ILIKE;
            url = pageUrl(ThirdParty.CONFIG_TXWYSDK_HOST, "ilike.html",
                    "appid", appid(), "uid", uid(), "svrId", extra("svrId"), "nickname", extra("nickname"));
        } else {
            LogUtil.e(TAG, "unknown type: " + type);
            finish();
            return;
        }

        WebViewsShow page = new WebViewsShow(false);
        Bundle bundle = new Bundle();
        bundle.putInt("webType", webType);
        bundle.putString("url", url);
        page.setArguments(bundle);
        show(page);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(XDHelper.getIdentifier(this, "fl_content", "id"), fragment)
                .commit();
    }

    /** https://<host of the config key>/page/<page>?name=value&... with the values url-encoded. */
    private String pageUrl(String hostKey, String page, String... nameValues) {
        StringBuilder url = new StringBuilder("https://")
                .append(XDHelper.getThirdParty(this, hostKey))
                .append("/page/").append(page);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            url.append(i == 0 ? "?" : "&").append(nameValues[i]).append("=").append(CometUtility.urlencode(nameValues[i + 1]));
        }
        return url.toString();
    }

    private String appid() {
        return SP.getString(this, Constants.APPID, "");
    }

    private String uid() {
        return String.valueOf(SP.getInt(this, Constants.UID, 0));
    }

    /** The Intent extra as text ("" when absent); the callers put Strings and ints. */
    private String extra(String key) {
        Bundle extras = getIntent().getExtras();
        Object value = extras == null ? null : extras.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
        if (current instanceof FragmentBackHandler) {
            if (!((FragmentBackHandler) current).onBackPressed()) {
                finish();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // FragmentActivity hands the results of Fragment.startActivityForResult to that fragment
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A web page of the sign-in screen (comet://sdk_comet_reiap, sdk_comet_close_reiap) may start a new
     * autologin screen and finish this one: the sign-in then goes on there, so this one's closing is
     * not reported.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (signInScreen && intent.getComponent() != null
                && MainActivity.class.getName().equals(intent.getComponent().getClassName())
                && "true".equals(intent.getStringExtra("autologin"))) {
            signInContinues = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy signIn: " + signInScreen + " continues: " + signInContinues);
        if (signInScreen && !signInContinues) {
            CometPassport.model().signInClosed(this);
        }
    }
}
