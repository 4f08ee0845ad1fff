package com.soldevel.passport.xdsdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;

/**
 * The sign-in fragment of MainActivity. When it becomes visible it shows the sign-in page
 * (https://<txwysdk_host>/page/login.html) in a WebViewsShow over itself; the page's
 * comet://sdk_web_login links come back here and are posted to the passport server
 * (/user/login.ashx). A signed-in reply is stored and handed to CometPassport, and the screen
 * closes; a refused one is shown in a toast and the page stays. A reply with ret 2 asks for a
 * code: the captcha page opens and the code it submits is sent with the same request again.
 * When the sign-in queue page pops back to this fragment (isFromQueue), the last request is sent again.
 */
public class XDWayLoginActivity extends BaseFragment implements IWebLoginListener, IVerifyListener {

    private static final String TAG = "SDK XDWayLoginActivity";

    /** webType of the pages this fragment opens (MainActivity numbers the others). */
    public static final int WEB_TYPE_LOGIN = 1;
    public static final int WEB_TYPE_CAPTCHA = 2;

    /** ret of a sign-in reply that asks for a code. */
    private static final int RET_CAPTCHA = 2;

    /** Set by WebViewsShow when the sign-in queue ended and it popped back to this fragment. */
    public static boolean isFromQueue = false;

    // The last sign-in request (form text before the common fields and the signature).
    private String lastPost = null;
    // The autologin extra is acted on once, the first time the fragment is shown.
    private boolean autoLoginChecked = false;

    public XDWayLoginActivity() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume isFromQueue: " + isFromQueue);
        if (getActivity().isFinishing()) {
            return;
        }
        if (isFromQueue) {
            isFromQueue = false;
            if (lastPost != null) {
                LogUtil.d(TAG, "sign-in queue ended, send the last sign-in again");
                send(getActivity(), lastPost);
                return;
            }
        }

        FragmentActivity activity = getActivity();
        showSignInPage(activity);

        if (!autoLoginChecked) {
            autoLoginChecked = true;
            if ("true".equals(activity.getIntent().getStringExtra("autologin"))) {
                int uid = SP.getInt(activity, Constants.UID, 0);
                String token = SP.getString(activity, Constants.TOKEN, "");
                LogUtil.d(TAG, "autologin uid: " + uid);
                if (uid != 0 && token.length() > 0) {
                    tokenLogin(uid, token);
                }
            }
        }
    }

    private void showSignInPage(FragmentActivity activity) {
        String url = "https://" + XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWYSDK_HOST) + "/page/login.html";
        showPage(activity, new WebViewsShow(false, (IWebLoginListener) this), WEB_TYPE_LOGIN, url);
    }

    private void showCaptchaPage(FragmentActivity activity) {
        String url = "https://" + XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWYSDK_HOST) + "/page/captcha.html";
        showPage(activity, new WebViewsShow(true, (IVerifyListener) this), WEB_TYPE_CAPTCHA, url);
    }

    private void showPage(FragmentActivity activity, WebViewsShow page, int webType, String url) {
        LogUtil.d(TAG, "showPage webType: " + webType);
        Bundle bundle = new Bundle();
        bundle.putInt("webType", webType);
        bundle.putString("url", url);
        page.setArguments(bundle);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(XDHelper.getIdentifier(activity, "fl_content", "id"), page);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void guestLogin() {
        LogUtil.d(TAG, "guestLogin");
        FragmentActivity activity = getActivity();
        CustomDeviceIdHelper.saveCustomDeviceId(activity);
        String deviceId = SP.getString(activity, Constants.DEVICEID, "");
        signIn(activity, "type=guest&deviceid=" + CometUtility.urlencode(deviceId));
    }

    @Override
    public void userLogin(String name, String pwd) {
        LogUtil.d(TAG, "userLogin");
        signIn(getActivity(), "type=pwd&name=" + CometUtility.urlencode(name) + "&pwd=" + CometUtility.urlencode(pwd));
    }

    @Override
    public void cellphone(String phone, String captcha) {
        LogUtil.d(TAG, "cellphone");
        signIn(getActivity(), "type=phone&phone=" + CometUtility.urlencode(phone) + "&captcha=" + CometUtility.urlencode(captcha));
    }

    @Override
    public void facebookLogin() {
        LogUtil.d(TAG, "facebookLogin: not available");
        XDHelper.showToastByLocale(getActivity(), "MSG_SIGNIN_UNAVAILABLE");
    }

    @Override
    public void googleLogin() {
        LogUtil.d(TAG, "googleLogin: not available");
        XDHelper.showToastByLocale(getActivity(), "MSG_SIGNIN_UNAVAILABLE");
    }

    @Override
    public void twitterLogin() {
        LogUtil.d(TAG, "twitterLogin: not available");
        XDHelper.showToastByLocale(getActivity(), "MSG_SIGNIN_UNAVAILABLE");
    }

    @Override
    public void tokenLogin(int userid, String token) {
        LogUtil.d(TAG, "tokenLogin userid: " + userid);
        signIn(getActivity(), "type=token&userid=" + userid + "&token=" + CometUtility.urlencode(token));
    }

    /**
     * The code the captcha page submitted: the captcha page closes and the last sign-in is sent
     * again with the code.
     */
    @Override
    public void submit(String code) {
        LogUtil.d(TAG, "submit captcha");
        FragmentActivity activity = getActivity();
        activity.getSupportFragmentManager().popBackStack();
        if (lastPost != null) {
            send(activity, lastPost + "&captcha=" + CometUtility.urlencode(code));
        }
    }

    private void signIn(FragmentActivity activity, String post) {
        lastPost = post;
        send(activity, post);
    }

    private void send(final FragmentActivity activity, String post) {
        String url = "https://" + XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWYSDK_HOST) + "/user/login.ashx?format=json";
        LogUtil.d(TAG, "sign-in: " + url);
        HttpUrlConnectioHelper.doPost(activity, url, CometUtility.setPost(activity, post), new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response instanceof JSONObject) {
                    onSignInReply(activity, (JSONObject) response);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "sign-in failed: " + e);
                XDHelper.showToastByLocale(activity, "MSG_NO_NETWORK");
                showSignInPageIfHidden(activity);
            }
        });
    }

    private void onSignInReply(FragmentActivity activity, JSONObject json) {
        int ret = json.optInt("ret", -1);
        LogUtil.d(TAG, "sign-in reply ret: " + ret);
        if (ret == 0) {
            String msg = json.toString();
            SP.putString(activity, Constants.LOGIN_MSG, msg);
            CometPassport.model().loginSuccess(activity, msg);
            activity.finish();
        } else if (ret == RET_CAPTCHA) {
            showCaptchaPage(activity);
        } else {
            XDHelper.showToast(activity, json.optString("msg", ""));
            showSignInPageIfHidden(activity);
        }
    }

    /** After a request sent again from the queue the page is not showing: a refused sign-in shows it again. */
    private void showSignInPageIfHidden(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(activity, "fl_content", "id")) == this) {
            showSignInPage(activity);
        }
    }
}
