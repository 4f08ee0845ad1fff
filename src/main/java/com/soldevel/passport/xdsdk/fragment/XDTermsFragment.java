/*
 * Builds the terms screen entirely in code. It is a vertical white layout with a close button at
 * the top end and a WebView under it that loads the terms page from the configured host. Pressing
 * close pops the parent fragment manager's back stack, undoing the transaction that added this
 * fragment.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * The terms page (https://<txwysdk_host>/page/terms.html) opened from a web page's
 * comet://sdk_webview_terms link; its close button goes back to the page it was opened from.
 */
public class XDTermsFragment extends Fragment {

    private static final String TAG = "SDK XDTermsFragment";

    public XDTermsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);

        Button close = new Button(getActivity());
        close.setText("X");
        close.setTextColor(0xFF222222);
        close.setBackgroundColor(0xFFF2F2F2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "close");
                getParentFragmentManager().popBackStack();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity END puts the button at the right edge in left-to-right layouts and at the left
        // edge in right-to-left ones.
        closeParams.gravity = Gravity.END;
        view.addView(close, closeParams);

        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 makes the WebView take all the height left below the close
        // button.
        view.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        String url = "https://" + XDHelper.getThirdParty(getActivity(), ThirdParty.CONFIG_TXWYSDK_HOST) + "/page/terms.html";
        LogUtil.d(TAG, "terms url: " + url);
        webView.loadUrl(url);
        return view;
    }
}
