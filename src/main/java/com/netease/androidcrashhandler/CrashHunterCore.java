/*
 * Captures thread backtraces into timestamped BACKTRACE_SNAPSHOT_ directories under
 * InitProxy.sUploadFilePath, next to a copy of the current DiInfo file and the parameter files.
 * Each directory is then passed to ZipProxy to be zipped and uploaded as type BACKTRACE_SNAPSHOT.
 * captureThreadBackTrace gets the stack from the native handler, while sendThreadBackTrace writes
 * a stack string supplied by the caller. callbackToUser forwards event JSON to the registered
 * NTEventOccurCallBack. One eagerly created instance is reached through getInstance.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

import org.json.JSONObject;

public class CrashHunterCore {
    private static CrashHunterCore sCrashHunterCore = new CrashHunterCore();

    private CrashHunterCore() {

    }

    public static CrashHunterCore getInstance() {
        return sCrashHunterCore;
    }

    /**
     * Returns false without creating anything on API level 21 or lower. Otherwise it builds a
     * snapshot directory and has the native handler write the stack of thread tid into
     * backtrace.stack, using at most the configured frame count. The directory is uploaded only
     * when that capture reports success.
     */
    public boolean captureThreadBackTrace(long tid) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] not support");
            return false;
        }

        // The millisecond suffix keeps snapshots apart, e.g. BACKTRACE_SNAPSHOT_12345; two calls
        // in the same millisecond share one directory.
        File shotFile = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!shotFile.exists()) {
            shotFile.mkdirs();
        }

        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName,
                shotFile.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(shotFile.getAbsolutePath());
        File traceFile = new File(shotFile.getAbsoluteFile(), "backtrace.stack");
        boolean success = AndroidCrashHandler.getInstance().captureStackBackTrace(
                traceFile.getAbsolutePath(),
                tid,
                ConfigCore.getInstance().getThreadSnapshotFrameMax());

        if (!success) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] capture fail");
            // Files are deleted before the directory because File.delete cannot remove a non-empty
            // directory. listFiles returns null if the path is not a readable directory.
            File[] copied = shotFile.listFiles();
            if (copied != null) {
                for (File file : copied) {
                    file.delete();
                }
            }
            shotFile.delete();
        }

        if (InitProxy.getInstance().isIsHardened()){
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(shotFile.getAbsolutePath());
        }

        if (success) {
            ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT",
                    shotFile.getAbsolutePath(),
                    InitProxy.sUploadFilePath);
        }
        return success;
    }

    /**
     * Uses the same layout as captureThreadBackTrace, but the stack text comes from traceStr.
     * There is no API-level check or success test, so the directory is always handed to ZipProxy.
     */
    public void sendThreadBackTrace(String traceStr) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");


        File shotFile = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!shotFile.exists()) {
            shotFile.mkdirs();
        }

        if (InitProxy.getInstance().isIsHardened()){
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(shotFile.getAbsolutePath());
        }

        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName,
                shotFile.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(shotFile.getAbsolutePath());

        CUtil.str2File(traceStr, shotFile.getAbsolutePath(), "backtrace.stack");


        if (InitProxy.getInstance().isIsHardened()){
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(shotFile.getAbsolutePath());
        }

        ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT",
                shotFile.getAbsolutePath(),
                InitProxy.sUploadFilePath);
    }

    /**
     * Does nothing when no callback is registered. Any Throwable from the callback is caught and
     * printed so it never reaches the caller, including a NullPointerException from a null
     * eventDict.
     */
    public void callbackToUser(int type, JSONObject eventDict) {
        NTEventOccurCallBack cb = NTCrashHunterKit.sharedKit().getNTEventOccurCallBack();
        if (cb != null) {
            try {
                cb.onNTEventOccurCallBack(type, eventDict.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
