package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Shown over a web page that failed to load: the MSG_NO_NETWORK text on a plain background.
 * It is clickable; WebViewsShow goes back when it is tapped.
 */
public class TxwyNoNetworkLayout extends LinearLayout {

    public TxwyNoNetworkLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView text = new TextView(context);
        text.setText(XDHelper.getStringByLocale(context, "MSG_NO_NETWORK"));
        text.setTextColor(0xFF222222);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
