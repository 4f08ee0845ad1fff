// Stands in for the host SDK framework (com.netease.ntunisdk.base), which is not rebuilt here.
package com.netease.ntunisdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class StartupDialog {

    public interface StartupFinishListener {
        void finishListener();
    }

    /** Shows a splash filled with color (-1: black), then on the main looper dismisses it and calls the listener. */
    public static void popStartup(Context ctx, final StartupFinishListener listener, int color) {
        final Dialog dialog = new Dialog(ctx);
        View view = new View(ctx);
        view.setBackgroundColor(color == -1 ? Color.BLACK : color);
        dialog.setContentView(view);
        dialog.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                listener.finishListener();
            }
        });
    }
}
