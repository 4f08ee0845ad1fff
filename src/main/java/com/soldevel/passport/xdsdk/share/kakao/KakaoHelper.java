package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Kakao sign-in is a service not rebuilt here: its activity results are only logged.
 */
public class KakaoHelper {
    private static final String TAG = "SDK KakaoHelper";

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " (Kakao not available)");
    }
}
