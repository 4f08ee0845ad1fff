package com.soldevel.passport.xdsdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.util.Locale;

/**
 * Fragment that owns one WebView page. Its mode and listeners come from the constructor, and its
 * start URL comes from the arguments bundle.
 */
public class WebViewsShow extends BaseFragment implements View.OnClickListener,FragmentBackHandler {


    private static final String TAG = "SDK WebViewShow";
    /**
     * Found in init(); onJustWebview, onBackPressed and the URL router all assume it is non-null
     * after onCreateView.
     */
    private WebView mWebView;

    /**
     * Start URL from the arguments. onBackPressed compares the current page against it, so it
     * stops stepping back through history once the first page is reached.
     */
    private String url;
    /**
     * Loading dialog created only when justWebview is false and dismissed in onPageFinished; it
     * stays null in justWebview mode.
     */
    private Dialog mDialog;

    /**
     * Shows "Loading..." while a page starts and the page title once it finishes.
     */
    private TextView webTittle;

    private int webType;
    /**
     * Root layout; init() looks up the header, title and WebView inside it, and the no-network
     * overlay is inserted at its front.
     */
    private LinearLayout view;
    /**
     * Pending callback from the WebView file chooser. It is set in onShowFileChooser, then
     * answered and reset to null in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code for the image chooser; onActivityResult handles only this code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * When true, the page is shown without the loading dialog or header and over a translucent
     * background instead of white.
     */
    private boolean justWebview=false;

    /**
     * Receives the raw code from sdk_web_captcha links; when null the code is dropped.
     */
    private IVerifyListener iVerifyListener;//服务器端验证结果监听器
    /**
     * Receives the web-started logins from sdk_web_login links; when null those links are consumed
     * and nothing happens.
     */
    private IWebLoginListener iWebLoginListener;//网页点击登录按钮登录监听器

    /**
     * Overlay revealed by SSL errors and main-frame load errors; its click handler calls back().
     */
    private TxwyNoNetworkLayout noNetworkLayout;




    /**
     * Leaves justWebview false and both listeners null. The framework uses this constructor when
     * it recreates the fragment, so values given to the other constructors are not kept then.
     */
    public WebViewsShow(){

    }
    /**
     * Only sets the header-less mode; no listener is attached.
     */
    public WebViewsShow(boolean justWeb){
        justWebview=justWeb;
    }
    /**
     * Header-less mode plus a listener for captcha codes coming from the page.
     */
    public WebViewsShow(boolean justWeb,IVerifyListener verifyListener){
        justWebview=justWeb;
        iVerifyListener=verifyListener;
    }
    /**
     * Header-less mode plus a listener for login requests coming from the page.
     */
    public WebViewsShow(boolean justWeb, IWebLoginListener webLoginListener) {
        justWebview=justWeb;
        iWebLoginListener=webLoginListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Puts the host activity's window into fullscreen for as long as it lives, not only while
        // this fragment is shown.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Layout and view ids are looked up by name at run time through XDHelper.getIdentifier
        // rather than through generated resource constants.
        view = (LinearLayout) inflater.inflate(XDHelper.getIdentifier(getActivity(),"txwy_webview_show","layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(),"back","id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(),"close","id")).setOnClickListener(this);

        // init() must run before onJustWebview, because onJustWebview does nothing while mWebView
        // is still null.
        init();

        if (justWebview){
            // Runs after init() has set the transparent WebView background, so this translucent
            // background replaces it.
            onJustWebview();
        }

        // Created after init() has started loading, which is why each error callback checks it for
        // null before use.
        noNetworkLayout=new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });
        // Index 0 places the overlay first in the LinearLayout, ahead of the header and WebView;
        // it stays GONE until an error shows it.
        view.addView(noNetworkLayout,0);
        return view;
    }


    /**
     * Hides the header and gives the WebView an ARGB black background with alpha 0x7D (125). It
     * then sets the background drawable's alpha to 40 of 255, so the page sits over a faint dark
     * tint.
     */
    private void onJustWebview(){
        if (view != null && mWebView != null) {
            View head = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
            if (head != null) {
                head.setVisibility(View.GONE);
            }

            mWebView.setBackgroundColor(0x7D000000);
            mWebView.getBackground().setAlpha(40);
        }
    }

    /**
     * Fully see-through variant, triggered by links containing "#_withoutheader.html": it hides
     * the header, clears the root background and sets the WebView background alpha to 0.
     */
    private void onJustWebviewTransparent(){
        if (view != null && mWebView != null) {
            View head = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
            if (head != null) {
                head.setVisibility(View.GONE);
            }

            view.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getBackground().setAlpha(0);
        }
    }

    /**
     * Shows the loading dialog in normal mode, configures and wires the WebView, then reads the
     * arguments and loads the start URL. getArguments() must be non-null and should hold "url", or
     * this method fails.
     */
    private void init(){

        if (!justWebview){
            mDialog =  CustomProgressDialog.createLoadingDialog(getActivity(), getResources().getString(XDHelper.getIdentifier(getActivity(),"MSG_LOADING","string")));
            // The dialog can be dismissed with the back key but not by touching outside it;
            // otherwise it stays until onPageFinished.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // The white background applies only in normal mode; in justWebview mode the root keeps
            // its layout background.
            view.setBackgroundColor(Color.WHITE);
        }


        webTittle = view.findViewById(XDHelper.getIdentifier(getActivity(),"txwy_xd_tv_web","id"));
        mWebView = view.findViewById(XDHelper.getIdentifier(getActivity(),"wv_webview_show","id"));
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes every load go to the network, so the page content is always fetched
        // fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        // DOM storage and database support are enabled because the pages rely on web storage;
        // JavaScript may also open windows without a user gesture.
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The wide viewport and overview mode together scale a desktop-width page down to fit the
        // screen width.
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setBackgroundColor(0x00000000);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String overrideUrl) {

                String logHead="shouldOverrideUrlLoading()>> ";
                Uri uri = Uri.parse(overrideUrl);
                LogUtil.d(TAG, logHead + "uri:  " + uri.toString());
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0){
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    // Ends the whole host activity rather than only popping this fragment.
                    getActivity().finish();

                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit") >= 0){
                    //comet://sdk_web_game_quit   退出页游游戏
                    LogUtil.i(TAG, logHead + "comet://sdk_web_game_quit");
                    // Signs the user out before CometPassport.exist() runs; this branch fires when
                    // the marker appears anywhere in the URL.
                    SDKTxwyPassport.signOut(getActivity());

                    CometPassport.exist();

                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0){
                    LogUtil.i(TAG, logHead + "comet://sdk_payment_callback");
                    //comet://sdk_payment_callback
                    Intent intent = new Intent();
                    // RESULT_OK is set before finish() so that the launching activity receives it.
                    // finish() only schedules the close, so the payment delegate below is still
                    // called.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();

                    LogUtil.d(TAG, "sdk txwyDidPay start");
                    //回调支付成功
                    if (CometOptions.m_payment_delegete != null){
                        // The delegate is given null rather than a SkuDetails, since the web flow
                        // carries no product details here.
                        CometOptions.m_payment_delegete.onPayment(null);
                    }
                    LogUtil.d(TAG, "sdk txwyDidPay end");
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0){
                    LogUtil.i(TAG, logHead + "comet://sdk_question_callback");
                    //comet://sdk_question_callback
                    Intent intent = new Intent();
                    // Reports success to the caller and closes, like the payment callback, but
                    // notifies no delegate.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_bind_phone?platform_uid=");
                    String uriStr = uri.toString();
                    String platform_uid = uriStr.substring(uriStr.indexOf("=") + 1);
                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);
                    //发送广播
                    Intent intent = new Intent();
                    // Other components listening for "PASSPORT_UPDATED" learn that the stored uid
                    // changed; nothing is sent when the fragment is detached.
                    intent.setAction("PASSPORT_UPDATED");
                    if (getActivity() != null)
                    {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---Platform_uid: " + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0){
                    LogUtil.i(TAG, logHead + "comet://switch_cafe_widget");

                    CometPassport.model().userControllerGlink();

                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0){
                    //Alert notice
                    LogUtil.i(TAG, logHead + "comet://sdk_request_storereview");
                    XDHelper.showReviewAlert(view.getContext(),false);

                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    //关闭
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    getActivity().finish();

                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    //打开新的浏览器
                    LogUtil.i(TAG, logHead + "sdk_target_outside");
                    // Any URL containing this marker anywhere is opened outside the app through
                    // CometUtility.startBrower instead of in this WebView.
                    CometUtility.startBrower(getActivity(), uri);

                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_take_photos");
                    // The page asks whether a feature exists, and the app answers by calling the
                    // JavaScript function of the same name with 'ok'. Here that produces
                    // "javascript:sdk_should_take_snapshot_new('ok');".
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot_new('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0)
                {
                    // This is the same handshake pattern; the actual binding happens later, when
                    // the page sends the matching link without "should_".
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');","ok"));
                }
                else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0)
                {
                    //fb 绑定
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_facebook");
                    // The "should_" prefixes do not overlap the bare ones, because the text after
                    // "sdk_" differs, so the order of these branches does not matter.
                    CometPassport.guestbinding(getActivity(),"facebook");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    //WEB中打开google绑定流程
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_google");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    //WEB中打开twitter绑定流程
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_twitter");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    //WEB中google 绑定
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_google");
                    CometPassport.guestbinding(getActivity(), "google");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    //WEB中twitter 绑定
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_twitter");
                    CometPassport.guestbinding(getActivity(), "twitter");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    //图库选取
                    LogUtil.i(TAG, logHead + "comet://sdk_request_photos");
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Opens a gallery picker with request code 5002, which is separate from the
                    // WebView file-chooser flow.
                    startActivityForResult(intent, 5002);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue")==0){
                    //排队结束
                    LogUtil.i(TAG, logHead + "comet://signin_with_queue");
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    String inType=uri.getQueryParameter("inType");
                    intent.putExtra("inType", inType);
                    if (getActivity() != null)
                    {
                        getActivity().sendBroadcast(intent);
                    }

                    LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束。");
                    if(getParentFragmentManager()==null){
                       return true;
                    }
                    LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束，请重新触发登录。");
                    // The static flag is set before the pop. popBackStackImmediate runs
                    // synchronously, so the flag is already visible when the previous screen
                    // resumes.
                    XDWayLoginActivity.isFromQueue=true;
                    try {
                        // The immediate pop can throw, for example IllegalStateException after the
                        // state has been saved; here it is only logged.
                        getParentFragmentManager().popBackStackImmediate();
                    }catch (Exception e){
                        LogUtil.d(TAG,"排队结束，发生异常！");
                        e.printStackTrace();
                    }
                }

                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss")== 0)
                {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_dismiss");

                    if (getParentFragmentManager()!=null)
                    {
                        // Unlike the queue branch, this pop is queued and runs later on the main
                        // thread.
                        getParentFragmentManager().popBackStack();
                    }

                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue")== 0)
                {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue");

                        // finish() only schedules destruction, so getActivity() still returns the
                        // activity for the stored-message read and the two callbacks that follow.
                        getActivity().finish();//关闭当前WEBVIEW
                        LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue , activity finish!");

                    // The login message saved earlier under LOGIN_MSG is replayed; if nothing was
                    // saved, the empty string is passed on.
                    String msg=SP.getString(getActivity(),Constants.LOGIN_MSG,"");

                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(),msg);

                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_reiap_button") == 0){
                    LogUtil.i(TAG, logHead+"comet://sdk_should_take_reiap_button");
                    view.loadUrl(String.format("javascript:sdk_should_take_reiap_button('%s');","ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_reiap") == 0){
                    LogUtil.i(TAG, logHead+"comet://sdk_comet_reiap start");

                    // "pid", "sid" and "mark" may be null when absent. "level" must be a decimal
                    // integer; a missing or non-numeric value makes Integer.parseInt throw
                    // NumberFormatException, which is not caught in this method.
                    String productid= uri.getQueryParameter("pid");
                    String sid = uri.getQueryParameter("sid");
                    String mark = uri.getQueryParameter("mark");
                    String levelParam = uri.getQueryParameter("level");
                    int level = Integer.parseInt(levelParam);
                    LogUtil.d(TAG, logHead+"sdk_comet_reiap>> payWithProductID");
                    SDKTxwyPassport.payWithProductID(getActivity(), productid, sid, mark, level, new SDKTxwyPassport.PaymentListener() {
                        @Override
                        public void onPayment(SkuDetails skuDetails) {
                            LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment");
                            //延时3秒

                            final android.os.Handler handler=new android.os.Handler();
                            // After a 3000 ms delay the app restarts MainActivity with
                            // "autologin"="true" and finishes this activity. The null check covers
                            // the fragment being detached during the wait.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.i(TAG,"sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() start");
                                    LogUtil.i(TAG, "sdk_comet_reiap>> url:" + url);
                                    LogUtil.i(TAG, "sdk_comet_reiap>> overrideUrl:" + overrideUrl);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Intent intent=new Intent(getActivity(),MainActivity.class);
                                    intent.putExtra("autologin","true");
                                    getActivity().startActivityForResult(intent,1);
                                    getActivity().finish();
                                    LogUtil.i(TAG,"sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() end");

                                }
                            },3000);

                        }

                        @Override
                        public void onCancel() {
                            LogUtil.i(TAG,"sdk_comet_reiap>> payWithProductID>> onCancel");
                        }
                    });

                    LogUtil.i(TAG, logHead + "comet://sdk_comet_reiap  end");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_close_reiap") == 0){
                    LogUtil.i(TAG, logHead+"comet://sdk_comet_close_reiap");

                    // Restarts MainActivity with auto-login straight away, with no purchase and no
                    // delay.
                    Intent intent=new Intent(getActivity(),MainActivity.class);
                    intent.putExtra("autologin","true");
                    getActivity().startActivityForResult(intent,1);
                    getActivity().finish();

                }
                else {
                    // The checks from here on are separate ifs, not else-ifs, so one URL can
                    // trigger several. For example, an http URL containing "#_withoutheader.html"
                    // switches to transparent mode and is still loaded at the end.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=") == 0){
                        LogUtil.i(TAG,logHead+"comet://sdk_web_login?type=");
                        //WEB层发起登录  回调客户端接口 sdk_web_login?
                        String type=uri.getQueryParameter("type");
                        LogUtil.d(TAG,"sdk_web_login: "+type);

                        // A missing or empty type is consumed silently.
                        if (type==null||type.length()==0){
                            return true;
                        }

                        if (iWebLoginListener==null){
                            LogUtil.d(TAG,"iWebLoginListener is null!");
                            return true;
                        }
                        // The type comes from the original, un-lowercased URL, so matching is
                        // case-sensitive here: "type=Guest" passes the prefix test but hits
                        // default and does nothing.
                        switch (type){
                            case "guest":
                                //visitor login
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= guest");
                                iWebLoginListener.guestLogin();
                                break;
                            case "pwd":
                                //comet account login
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= pwd");
                                try {
                                    // getQueryParameter returns decoded values, e.g. "name=a%40b"
                                    // yields "a@b". Both name and pwd are required.
                                    String name = uri.getQueryParameter("name");
                                    String pwd = uri.getQueryParameter("pwd");
                                    if (name==null){
                                        return true;
                                    }
                                    if (pwd==null){
                                        return true;
                                    }

                                    LogUtil.d_permission(TAG, "name: " + name);
                                    // Only "***" is logged in place of the password.
                                    LogUtil.d_permission(TAG, "pwd: ***");

                                    iWebLoginListener.userLogin(name,pwd);

                                }catch (Exception e){
                                    LogUtil.d(TAG,"解析pwd失败"+e.toString());
                                }
                                break;

                            case "phone":
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= phone");
                                String phone = uri.getQueryParameter("phone");
                                String captcha = uri.getQueryParameter("captcha");

                                LogUtil.d_permission(TAG,"phone: "+phone);
                                LogUtil.d_permission(TAG,"captcha: "+captcha);

                                // Phone and captcha are logged before this check; the login is
                                // attempted only when both are present.
                                if (phone==null){
                                    return true;
                                }
                                if (captcha==null){
                                    return true;
                                }
                                iWebLoginListener.cellphone(phone,captcha);
                                break;

                            case "fb":
                                //facebook login
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= fb");
                                iWebLoginListener.facebookLogin();
                                break;
                            case "gg":
                                //google login
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= gg");
                                iWebLoginListener.googleLogin();
                                break;
                            case "tw":
                                //twitter login
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= tw");
                                iWebLoginListener.twitterLogin();
                                break;
                            case "token":
                                LogUtil.i(TAG,logHead+"comet://sdk_web_login?type= token");

                                try {
                                    String userid_s = uri.getQueryParameter("userid");
                                    String token = uri.getQueryParameter("token");
                                    LogUtil.d_permission(TAG, "userid: " + userid_s);
                                    LogUtil.d_permission(TAG, "token: " + (token == null ? null : "***"));
                                    if (userid_s == null) {
                                        return true;
                                    }
                                    if (token == null) {
                                        return true;
                                    }

                                    // A userid that does not parse as an int throws
                                    // NumberFormatException; the catch below logs it and skips the
                                    // token login.
                                    int userid = Integer.parseInt(userid_s);
                                    iWebLoginListener.tokenLogin(userid, token);
                                }catch (Exception e){
                                    LogUtil.d(TAG,"解析pwd失败"+e.toString());
                                }

                                break;
                            default:
                                break;
                        }
                    }

                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=")==0){
                        LogUtil.i(TAG,logHead+"comet://sdk_web_captcha?code=");
                        String uriStr = uri.toString();
                        int codeStartIndex=uriStr.indexOf("code=")+5;
                        int codeEndIndex=uriStr.length();
                        String code = uriStr.substring(codeStartIndex,codeEndIndex);
                        LogUtil.d_permission(TAG,"验证码："+code);
                        if (iVerifyListener!=null){
                            LogUtil.i(TAG,logHead+"comet://sdk_web_captcha iVerifyListener not null,submit code");
                            iVerifyListener.submit(code);
                        }

                    }

                    // The test is > 0 rather than == 0 because the marker is a fragment suffix
                    // after the page address, not a scheme prefix.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html")>0){
                        //无头WEB
                        LogUtil.i(TAG,logHead+"withoutheader.html");
                        onJustWebviewTransparent();

                    }

                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_terms")==0){
                        LogUtil.i(TAG,logHead+"comet://sdk_webview_terms");
                        // Opens the terms screen in the activity's "fl_content" container with
                        // isUserCenter=true, on the back stack so that back returns here.
                        XDTermsFragment xdTermsFragment = new XDTermsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isUserCenter",true);
                        xdTermsFragment.setArguments(bundle);
                        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.replace(XDHelper.getIdentifier(getActivity(),"fl_content","id"),xdTermsFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        // Returns at once, so this link never reaches the fallback below.
                        return true;
                    }

                    if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") == 0){
                        return true;
                    }
                    else {
                        view.loadUrl(overrideUrl);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG,"onPageFinished");
                webTittle.setText(view.getTitle());
                try{
                    if (mDialog !=null && mDialog.isShowing() && getActivity()!=null && !getActivity().isFinishing()){
                        mDialog.dismiss();
                    }
                }catch (Exception e){
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(TAG,"onPageStarted");
                webTittle.setText("Loading...");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.e(TAG,"onReceivedHttpError");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (errorResponse!=null){
                        int statusCode = errorResponse.getStatusCode();
                        try {
                            LogUtil.d(TAG,"myLog: -- onReceivedHttpError :"+statusCode);
                        }catch (Exception e){

                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load on an SSL error, so the page stops and
                // the overlay is shown instead.
                super.onReceivedSslError(view, handler, error);
                LogUtil.e(TAG,"onReceivedSslError");
                if (noNetworkLayout !=null){
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG,"Deprecated:onReceivedError -- errorCode :"+errorCode);
                LogUtil.d(TAG,"Deprecated:onReceivedError -- description :"+description);
                if (noNetworkLayout !=null){
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (error!=null && request.isForMainFrame()){
                        LogUtil.d(TAG,"--onReceivedError--"+error.getErrorCode());
                        LogUtil.d(TAG,"--onReceivedError--"+error.getDescription());
                        if (noNetworkLayout !=null){
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });




        // Both values come from the arguments bundle; a missing "webType" reads as 0 and a missing
        // "url" as null.
        webType=getArguments().getInt("webType");
        url = getArguments().getString("url");
        LogUtil.d_permission(TAG,"url:"+url);
        LogUtil.d(TAG,"base url: " + url);




        mWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG,"onActivityResult, requestCode: "+requestCode +"  resultCode："+resultCode);
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (uploadMessageAboveL == null) {
                    return;
                } else {
                    if (uploadMessageAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    }
                }
                break;


        }

    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG,"--onClick--");
        if (v.getId() == XDHelper.getIdentifier(v.getContext(),"close","id")){
            //关闭
            LogUtil.d("WebView","sdk onClick start");
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")
                    && CometOptions.m_payment_delegete != null) {
                LogUtil.d("WebView", "sdk txwyDidPay start");
                //回调支付取消
                CometOptions.m_payment_delegete.onCancel();
                LogUtil.d("WebView", "sdk txwyDidPay stop");
            }

            if (bundle != null && bundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }
            getParentFragmentManager().popBackStack();
        }else if (v.getId() == XDHelper.getIdentifier(v.getContext(),"back","id")){
            //返回操作
            onBackPressed();

        }
    }



    /**
     * Builds a system chooser for openable images; its result returns under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG,"--onBackPressed--");
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null && bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")
                && CometOptions.m_payment_delegete != null) {
            LogUtil.d(TAG, "sdk txwyDidPay start");
            //回调支付取消
            CometOptions.m_payment_delegete.onCancel();
            LogUtil.d(TAG, "sdk txwyDidPay stop");
        }

        if (mWebView.canGoBack() && !mWebView.getUrl().equals(url)) {
            mWebView.goBack();
            return true;
        } else {
            return back();
        }
    }

    /**
     * Exits the screen. A detached fragment, or arguments with "ret" equal to 32208, consume the
     * press and close nothing. Otherwise the activity is finished when the launch intent has a
     * non-empty "type" extra, the parent back stack is popped, and false is returned.
     */
    private boolean back(){
        if (getActivity()==null){
            LogUtil.d(TAG,"------getActivity() == null-------");
            return true;
        }

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();


        // getArguments() must be non-null here; a missing "ret" reads as 0.
        if (getArguments().getInt("ret", 0) == 32208) {

            return true;
        }

        if (bundle != null && bundle.getString("type", "").length() > 0) {
            getActivity().finish();
        }

        getParentFragmentManager().popBackStack();
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results arrive as ClipData, one URI per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI replaces any ClipData results, e.g. three clip items plus a
                // data string yield a one-element array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Clearing the callback ensures it is answered only once and lets the next chooser store a
        // new one.
        uploadMessageAboveL = null;
    }




}
