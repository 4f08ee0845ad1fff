/*
 * Reads the app's own manifest through PackageManager to find which requested permissions have the
 * dangerous base protection level, and checks a list of permission names against what the activity
 * currently holds. GetPermissionsList yields names that a caller can pass to lacksPermissions or
 * to PermissionsActivity. Both methods work through the activity given to the constructor and keep
 * no other state.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Which runtime ("dangerous") permissions the app's manifest asks for, and whether any is missing.
 */
public class PermissionsChecker {
    private static final String TAG = "SDK PermissionsChecker";

    private final Activity mActivity;

    public PermissionsChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * The dangerous permissions the manifest requests.
     */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<String>();
        PackageManager pm = mActivity.getPackageManager();
        try {
            // GET_PERMISSIONS is what fills requestedPermissions; without this flag the field
            // stays null and the list comes back empty.
            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        // protectionLevel carries extra flags above the base level, so the mask
                        // keeps only the base; a permission that is dangerous and also carries
                        // extra flags still counts.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            list.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A name the system does not know is logged and skipped, so the rest of
                        // the list is still scanned.
                        LogUtil.d(TAG, "GetPermissionsList: unknown permission " + permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "GetPermissionsList: " + e.getMessage());
        }
        LogUtil.d(TAG, "GetPermissionsList: " + list);
        return list.toArray(new String[0]);
    }

    /**
     * True when at least one of the permissions is not granted.
     */
    public boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Returns true at the first denied permission without checking the rest; an empty
            // array returns false.
            if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                LogUtil.d(TAG, "lacksPermissions: " + permission);
                return true;
            }
        }
        return false;
    }
}
