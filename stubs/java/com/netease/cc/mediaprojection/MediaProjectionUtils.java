// Stand-in for the native recorder library's MediaProjectionUtils (the CC game recorder is not rebuilt).
package com.netease.cc.mediaprojection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Asks the system for screen-capture consent and answers the waiting callback from the
 * activity result.
 */
public class MediaProjectionUtils {

    public static final int REQUEST_CODE = 19792;

    private static ReqMediaProjectionCallback pendingCallback;
    private static boolean newPermissionPolicy;

    public interface ReqMediaProjectionCallback {
        void onSuccess(int resultCode, int requestCode, MediaProjection mediaProjection);

        void onError(int resultCode, String errMessage);
    }

    /**
     * Starts the system's consent screen for result REQUEST_CODE and keeps the callback until
     * onActivityResult answers it.
     */
    public static void RequestMediaProjection(Activity activity, ReqMediaProjectionCallback callback) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        synchronized (MediaProjectionUtils.class) {
            pendingCallback = callback;
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * Answers the kept callback for REQUEST_CODE: RESULT_OK gives onSuccess with the projection
     * the system hands out (null when it gives none), anything else onError(resultCode, "cancel").
     * Other request codes are ignored.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ReqMediaProjectionCallback callback;
        synchronized (MediaProjectionUtils.class) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            MediaProjection projection = null;
            if (data != null) {
                MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = manager.getMediaProjection(resultCode, data);
            }
            callback.onSuccess(resultCode, requestCode, projection);
        } else {
            callback.onError(resultCode, "cancel");
        }
    }

    public static synchronized void enableNewPermissionPolicy(boolean enable) {
        newPermissionPolicy = enable;
    }
}
