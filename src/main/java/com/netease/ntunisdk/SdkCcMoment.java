/*
 * Connects channel cc_moment to the host framework: the class extends SdkBase, reports its fixed
 * channel name, and passes extension calls, activity results and exit unchanged to the single
 * UniCcMomentImpl it builds in its constructor.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.ccmomentsdk.UniCcMomentImpl;

/**
 * The host plug-in of channel cc_moment: hands the framework's calls to UniCcMomentImpl.
 */
public class SdkCcMoment extends SdkBase {
    private static final String CHANNEL = "cc_moment";
    private final UniCcMomentImpl ccMoment;

    public SdkCcMoment(Context ctx) {
        super(ctx);
        // The context must be an Activity, or this cast throws ClassCastException before the
        // implementation exists.
        ccMoment = new UniCcMomentImpl(this, (Activity) ctx);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void extendFunc(String json, Object... objects) {
        ccMoment.extendFunc(json, objects);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        ccMoment.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sdkExit() {
        ccMoment.exit();
    }
}
