/*
 * Receives cc_moment extendFunc requests as JSON and lets UniCcMomentImplV2 claim the method
 * first. Methods V2 does not claim run on a background HandlerThread, which is created lazily,
 * against a TrimVideo instance that is also created lazily. Its TrimVideoListenerImpl sends
 * transcode events back through extendFuncCall. Results and codes are written into the request
 * JSON itself, which is then sent back through SdkBase.extendFuncCall when callbackNow is set.
 * exit shuts down V2 and the worker thread.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class UniCcMomentImpl {

    private final SdkBase sdkInst;
    private final UniCcMomentImplV2 implV2;

    private static final String TAG = UniCcMomentImpl.class.getSimpleName();
    private TrimVideoListenerImpl trimVideoListener;
    private TrimVideo mTrimVideo;
    /**
     * volatile is what makes the double-checked creation in initWorkThread publish a fully built
     * Handler to other threads.
     */
    private volatile Handler workHandler;

    public UniCcMomentImpl(SdkBase sdkInst, Activity activity) {
        this.sdkInst = sdkInst;
        implV2 = new UniCcMomentImplV2(sdkInst, activity);
    }

    /**
     * Double-checked locking on the class object, so concurrent first calls start only one
     * HandlerThread.
     */
    private void initWorkThread() {
        if (workHandler == null) {
            synchronized (UniCcMomentImpl.class) {
                if (workHandler == null) {
                    HandlerThread workThread = new HandlerThread("cc_moment_work_thread");
                    workThread.start();
                    workHandler = new Handler(workThread.getLooper());
                }
            }
        }
    }

    //true表示有问题
    private boolean checkTrimVideo(UniCallbackInfo uniCallbackInfo) {
        // A throwing constructor leaves mTrimVideo null, so every later request retries creation.
        // The current request fails with respCode 3.
        if (mTrimVideo == null) {
            try {
                mTrimVideo = new TrimVideo();
                trimVideoListener = new TrimVideoListenerImpl(this);
                mTrimVideo.setListener(trimVideoListener);
            } catch (Exception e) {
                CmLog.e2(TAG, "checkTrimVideo", e);
                mTrimVideo = null;
            }
        }
        // Resetting the progress flag on each entry means only a transcodeVideo request that asks
        // for progress turns it back on.
        if (mTrimVideo == null) {
            uniCallbackInfo.respCode = 3;
            uniCallbackInfo.respMsg = "初始化异常";
            return true;
        }
        trimVideoListener.setNeedTranscodeProgress(false);//每次进入都置为false
        return false;
    }

    /**
     * The single outlet back to the game, used both for replies and by TrimVideoListenerImpl for
     * transcode events.
     */
    public void extendFuncCall(String json) {
        sdkInst.extendFuncCall(json);
    }

    public void extendFunc(String jsonStr, Object... other) {
        try {
            CmLog.d(TAG, "extendFunc", jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            String channel = json.optString("channel");
            // Requests for any other channel are ignored without a reply.
            if (!"cc_moment".equals(channel)) {
                return;
            }
            UniCallbackInfo uniCallbackInfo = new UniCallbackInfo();
            // Starts as success, and each handler overwrites these values only when something
            // fails.
            uniCallbackInfo.respCode = 0;
            uniCallbackInfo.respMsg = "success";
            String methodId = json.optString("methodId");

            //判断是不是新的
            boolean isV2 = implV2.extendFunc(json, methodId, uniCallbackInfo, other);
            if (isV2) {
                // V2 methods run on the calling thread, so their reply goes out immediately when
                // callbackNow is set.
                if (uniCallbackInfo.callbackNow) {//回调包含在包内
                    UniCallbackUtil.injectRespInfo(json, uniCallbackInfo.respCode, uniCallbackInfo.respMsg);
                    UniCallbackUtil.injectErrorInfo(json, uniCallbackInfo.errorCode, uniCallbackInfo.errorMsg);
                    extendFuncCall(json.toString());
                }
            } else {
                // All non-V2 requests share one worker looper, so they run one at a time in the
                // order they were posted.
                initWorkThread();
                workHandler.post(() -> doExtendFuncInWorkThread(json, methodId, uniCallbackInfo));
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "extendFunc", e);
            try {
                // Re-parses the original string because the exception may have come from parsing.
                // If the string is not JSON at all, this fails too and only a log line remains.
                JSONObject json = new JSONObject(jsonStr);
                UniCallbackUtil.injectExceptionInfo(json, e);
                extendFuncCall(json.toString());
            } catch (Exception e1) {
                CmLog.e(TAG, "extendFunc", e1.getMessage());
            }
        }
    }

    public void exit() {
        implV2.exit();
        // The worker thread ends; a later call starts a new one.
        if (workHandler != null) {
            // quitSafely still runs tasks that were already posted and due, so pending requests
            // finish before the looper stops.
            workHandler.getLooper().quitSafely();
            workHandler = null;
        }
    }

    /**
     * Unknown method names get respCode 1. Each handler may add a "result" key to the same JSON
     * that is sent back.
     */
    private void doExtendFuncInWorkThread(JSONObject json, String methodId, UniCallbackInfo uniCallbackInfo) {
        try {
            CmLog.d(TAG, "doExtendFuncInWorkThread", "Thread name: ", Thread.currentThread().getName());
            switch (methodId) {
                case "trimVideo":
                    trimVideo(json, uniCallbackInfo);
                    break;
                case "mergeVideo":
                    mergeVideo(json, uniCallbackInfo);
                    break;
                case "mergeVideoWithAudio":
                    mergeVideoWithAudio(json, uniCallbackInfo);
                    break;
                case "mixAudio":
                    mixAudio(json, uniCallbackInfo);
                    break;
                case "createVideoCover":
                    createVideoCover(json, uniCallbackInfo);
                    break;
                case "transcodeVideo":
                    transcodeVideo(json, uniCallbackInfo);
                    break;
                case "ccTrimVideoEnableLog":
                    ccTrimVideoEnableLog(json, uniCallbackInfo);
                    break;
                default:
                    uniCallbackInfo.respCode = 1;
                    uniCallbackInfo.respMsg = "方法不存在";
                    break;
            }
            if (uniCallbackInfo.callbackNow) {//回调包含在包内
                UniCallbackUtil.injectRespInfo(json, uniCallbackInfo.respCode, uniCallbackInfo.respMsg);
                UniCallbackUtil.injectErrorInfo(json, uniCallbackInfo.errorCode, uniCallbackInfo.errorMsg);
                extendFuncCall(json.toString());
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "doExtendFuncInWorkThread", e);
            try {
                // Any "result" already put stays in the JSON, but respCode and respMsg become 999
                // and the exception text.
                UniCallbackUtil.injectExceptionInfo(json, e);
                extendFuncCall(json.toString());
            } catch (Exception e1) {
                CmLog.e(TAG, "doExtendFuncInWorkThread", e1.getMessage());
            }
        }
    }

    /**
     * Only forwards to V2. Its exceptions are logged and never reach the game.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CmLog.d(TAG, "sdkOnActivityResult", "requestCode: ", requestCode, " ,resultCode: ", resultCode, " ,data: ", data);
            implV2.sdkOnActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            CmLog.e2(TAG, "sdkOnActivityResult", e);
        }
    }

    /**
     * A null param means the checker rejected the input, and the reply goes out without a "result"
     * key.
     */
    private void trimVideo(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        ParamEntity.TrimVideoParam param = ParamChecker.checkTrimVideoParam(json, uniCallbackInfo);

        if (param == null) {
            return;
        }
        // Stays -1 when trim throws, and the reply then carries the exception as respCode 999.
        int result = -1;
        try {
            result = mTrimVideo.trim(param.fileInputPath, param.fileOutputPath, param.start, param.end);
        } catch (Exception e) {
            CmLog.e2(TAG, "trimVideo", e);
            uniCallbackInfo.respCode = 999;
            uniCallbackInfo.respMsg = e.getClass().getName() + ":" + e.getMessage();
        }
        // Written in both outcomes, so the reply always has "result" once the parameters pass.
        json.put("result", result);
    }

    private void mergeVideo(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }

        ParamEntity.MergeVideoParam param = ParamChecker.checkMergeVideoParam(json, uniCallbackInfo);

        if (param == null) {
            return;
        }

        // Stays false when merging throws, and the reply then carries the exception as respCode 999.
        boolean result = false;
        try {
            result = mTrimVideo.mergeVideoList(param.fileInputs, param.fileOutputPath, param.flag);
        } catch (Exception e) {
            CmLog.e2(TAG, "mergeVideo", e);
            uniCallbackInfo.respCode = 999;
            uniCallbackInfo.respMsg = e.getClass().getName() + ":" + e.getMessage();
        }
        json.put("result", result);
    }

    private void mergeVideoWithAudio(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }

        ParamEntity.MergeVideoWithAudioParam param = ParamChecker.checkMergeVideoWithAudioParam(json, uniCallbackInfo);
        if (param == null) {
            return;
        }

        // Same pattern as trimVideo: -1 remains when addaudio throws, and respCode becomes 999.
        int result = -1;
        try {
            result = mTrimVideo.addaudio(param.videoInputPath, param.audioInputPath, param.fileOutputPath);
        } catch (Exception e) {
            CmLog.e2(TAG, "mergeVideoWithAudio", e);
            uniCallbackInfo.respCode = 999;
            uniCallbackInfo.respMsg = e.getClass().getName() + ":" + e.getMessage();
        }
        json.put("result", result);
    }

    private void mixAudio(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        ParamEntity.MixAudioParam param = ParamChecker.checkMixAudioParam(json, uniCallbackInfo);
        if (param == null) {
            return;
        }
        // There is no local try here. An exception from mixAudio reaches doExtendFuncInWorkThread,
        // which replies 999 without a "result".
        json.put("result", mTrimVideo.mixAudio(param.jsonParam));
    }

    private void createVideoCover(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        ParamEntity.CreateVideoCoverParam param = ParamChecker.checkCreateVideoCoverParam(json, uniCallbackInfo);
        if (param == null) {
            return;
        }

        // As with mixAudio, a throwing getCover is reported by the worker's catch as respCode 999.
        json.put("result", mTrimVideo.getCover(param.jsonParam));
    }

    private void transcodeVideo(JSONObject json, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        ParamEntity.TranscodeVideoParam param = ParamChecker.checkTranscodeVideoParam(json, uniCallbackInfo);
        if (param == null) {
            return;
        }
        CmLog.d(TAG, "transcodeVideo", "needTranscodeProgress: ", param.needTranscodeProgress);
        // Set before the transcode starts, so early progress events are not dropped. Completion,
        // failure and cancel messages go out separately from this reply.
        trimVideoListener.setNeedTranscodeProgress(param.needTranscodeProgress);
        // The whole request JSON is passed rather than the parsed param, whose only use here is
        // the progress flag.
        json.put("result", mTrimVideo.transcodeVideoByMediaCodec(json));
    }

    private void ccTrimVideoEnableLog(JSONObject json, UniCallbackInfo uniCallbackInfo) {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }

        // A null result means the value was rejected, and the reply carries whatever codes the
        // checker left. This method never adds a "result" key.
        Boolean enable = ParamCheckInjector.checkBooleanType(json, "enable", false, uniCallbackInfo);
        if (enable == null) {
            return;
        }
        mTrimVideo.enableLog(enable);
    }
}
