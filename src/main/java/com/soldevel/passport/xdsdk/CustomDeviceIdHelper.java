package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * The device id the SDK sends with its requests (Constants.DEVICEID): saved once, then kept.
 */
public class CustomDeviceIdHelper {
    private static final String TAG = "SDK CustomDeviceIdHelper";

    /**
     * Saves a device id when none is saved yet: the ANDROID_ID, or a random UUID when there is none.
     */
    public static void saveCustomDeviceId(Activity activity) {
        String saved = SP.getString(activity, Constants.DEVICEID, "");
        if (!TextUtils.isEmpty(saved)) {
            LogUtil.d(TAG, "saveCustomDeviceId: already saved " + saved);
            return;
        }
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        SP.putString(activity, Constants.DEVICEID, deviceId);
        LogUtil.d(TAG, "saveCustomDeviceId: " + deviceId);
    }
}
