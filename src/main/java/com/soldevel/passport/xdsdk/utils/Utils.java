package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * Whether the app with this package name is installed on the device.
     */
    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
