/*
 * Builds a Dialog with no title entirely in code, with no layout resource: a white horizontal row
 * that holds an indeterminate ProgressBar and the message text. The dialog is returned unshown;
 * the caller decides when to show and dismiss it.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a web page loads: a spinning ProgressBar and a message.
 */
public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels: density 1.0 gives 16 px and 3.0 gives 48 px. The int cast
        // truncates any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xFF222222);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because window features are fixed once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
