package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.Locale;

/**
 * SDK-wide settings and state shared by the passport classes.
 */
public class CometOptions {

    /**
     * Listener of the web payment in progress: set before a pay page opens (an Intent cannot carry it),
     * answered by the page (WebViewsShow). A later web payment replaces it.
     */
    public static SDKTxwyPassport.PaymentListener m_payment_delegete;

    /** The SDK language (CometUtility.setLanguage); localized SDK texts and request formats use it. */
    public static Locale lang = Locale.ENGLISH;

    /** SDK version number sent with orders. */
    public static int version = 240806;

    /**
     * Host (host:port) of the payment API, from the config value txwysdk_pay_host.
     */
    public static String getPayHost(Activity activity) {
        return XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TXWYSDK_PAY_HOST);
    }
}
