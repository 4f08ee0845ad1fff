/*
 * Turns TrimVideo transcode events into cc_moment callback JSON and sends each one to the game
 * through UniCcMomentImpl.extendFuncCall. Every message is built by createJson with the event name
 * as methodId. Progress events are forwarded only while needTranscodeProgress is set, which
 * UniCcMomentImpl clears on every request and sets for transcodeVideo.
 */
package com.netease.ntunisdk.ccmomentsdk;

import com.netease.cc.videoedit.TrimVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class TrimVideoListenerImpl implements TrimVideo.TrimVideoListener {

    private static final String TAG = TrimVideoListenerImpl.class.getSimpleName();
    private final UniCcMomentImpl uniCcMoment;
    /**
     * False until setNeedTranscodeProgress enables it, so progress events are dropped by default.
     */
    private boolean needTranscodeProgress;

    public TrimVideoListenerImpl(UniCcMomentImpl uniCcMoment) {
        this.uniCcMoment = uniCcMoment;
    }

    //是否通知转换进度
    public void setNeedTranscodeProgress(boolean needTranscodeProgress) {
        this.needTranscodeProgress = needTranscodeProgress;
    }

    @Override
    public void onTranscodeCompleted(int code) {
        try {
            CmLog.d(TAG, "onTranscodeCompleted", "code: ", code);
            JSONObject json = createJson("onTranscodeCompleted", 0, "");
            json.put("code", code);
            uniCcMoment.extendFuncCall(json.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeCompleted", e);
        }
    }

    @Override
    public void onTranscodeFailed(Throwable throwable) {
        try {
            CmLog.d(TAG, "onTranscodeFailed", "throwable: ", throwable.getClass(), ":", throwable.getMessage());
            // Failure is signalled only through errorCode 2 and its message. createJson still sets
            // respCode 0 and "success".
            JSONObject json = createJson("onTranscodeFailed", 2, "转换失败：" + throwable.getMessage());
            json.put("throwable", throwable);
            uniCcMoment.extendFuncCall(json.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeFailed", e);
        }
    }

    @Override
    public void onTranscodeProgress(double progress) {
        // Returns before any logging or JSON work, so frequent progress events cost nothing while
        // they are disabled.
        if (!needTranscodeProgress) {
            return;
        }
        try {
            CmLog.d(TAG, "onTranscodeProgress", "progress: ", progress);
            JSONObject json = createJson("onTranscodeProgress", 0, "");
            json.put("progress", progress);
            uniCcMoment.extendFuncCall(json.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeProgress", e);
        }
    }

    @Override
    public void onTranscodeCanceled() {
        try {
            JSONObject json = createJson("onTranscodeCanceled", 0, "");
            uniCcMoment.extendFuncCall(json.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeCanceled", e);
        }
    }

    /**
     * Every event message carries respCode 0 "success". errorCode and errorMsg are the only fields
     * that distinguish an error.
     */
    private JSONObject createJson(String methodId, int errorCode, String errorMsg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channel", "cc_moment");
        json.put("methodId", methodId);
        UniCallbackUtil.injectRespSuccess(json);
        UniCallbackUtil.injectErrorInfo(json, errorCode, errorMsg);
        return json;
    }
}
