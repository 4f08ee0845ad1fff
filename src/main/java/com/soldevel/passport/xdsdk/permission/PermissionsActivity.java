/*
 * Runs a permission request as its own activity, so the caller gets the outcome through
 * onActivityResult. startActivityForResult packs the flags and permission names into the intent,
 * and onCreate reads them back and asks the system at once. onRequestPermissionsResult turns the
 * grant results into RESULT_OK or RESULT_CANCELED and finishes. When isShowAlert was passed, it
 * also records in SP that the permissions alert has been shown. The necessary flag is read and
 * logged but takes no part in the result.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * A screen without UI that asks for the given permissions and finishes with RESULT_OK when all were
 * granted, RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends Activity {
    private static final String TAG = "SDK PermissionsActivity";

    public static final String EXTRA_IS_SHOW_ALERT = "isShowAlert";
    public static final String EXTRA_NECESSARY = "necessary";
    public static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * Fixed code for the one system request this activity makes; it has no link to the requestCode
     * the caller's result comes back under.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    private boolean isShowAlert;
    private boolean necessary;

    public static void startActivityForResult(Activity activity, boolean isShowAlert, boolean necessary, int requestCode, String[] permissions) {
        LogUtil.d(TAG, "startActivityForResult requestCode: " + requestCode);
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_IS_SHOW_ALERT, isShowAlert);
        intent.putExtra(EXTRA_NECESSARY, necessary);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // The caller's onActivityResult receives this requestCode, with this activity's RESULT_OK
        // or RESULT_CANCELED as the resultCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isShowAlert = intent.getBooleanExtra(EXTRA_IS_SHOW_ALERT, false);
        necessary = intent.getBooleanExtra(EXTRA_NECESSARY, false);
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra becomes an empty array, so requestPermissions still gets a non-null
        // argument.
        if (permissions == null) {
            permissions = new String[0];
        }
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isShowAlert) {
            // Stored before the grants are examined, so the flag is set whether or not the user
            // granted anything.
            SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
        }
        boolean allGranted = true;
        // A single denial clears allGranted: results {GRANTED, DENIED} give RESULT_CANCELED. An
        // empty grantResults leaves it true, so RESULT_OK is returned.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        LogUtil.d(TAG, "onRequestPermissionsResult allGranted: " + allGranted + " necessary: " + necessary);
        setResult(allGranted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
