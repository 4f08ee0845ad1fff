/*
 * Bridges string-keyed extension calls from the SDK base onto a CC game recorder. extendFunc
 * routes each methodId to a handler, which reads its JSON input, calls the recorder, and writes
 * results into jsonInput or callbackInfo. The recorder and RGBA buffer are static, so static push
 * methods and reflected Method objects can feed frames and voice without the dispatcher.
 * ccGameRecordInit must run first, since every other recorder handler fails with respCode 3 while
 * no recorder exists. Starting a capture may first detour through a mic permission request or a
 * screen projection request, after which doCcGameRecordStartCapture builds the record config and
 * reports through extendFuncCall.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;

import com.netease.cc.CCRecord;
import com.netease.cc.Constants;
import com.netease.cc.ICCRecord;
import com.netease.cc.RecordConfig;
import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;
import com.netease.cc.mediaprojection.MediaProjectionUtils;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Serves as the recorder's JSON event sink and as the permission result listener, so both
 * asynchronous paths come back into this instance.
 */
public class UniCcMomentImplV2 implements ICCRecord.CCGameRecordCallback, PermissionUtil.RequestPermissionResult {
    private final static String TAG = "UniCcMomentImplV2";
    private final SdkBase sdkInst;
    private final Activity activity;
    /**
     * Shared by all instances and by the static push methods; null means not initialized or
     * already uninitialized, which checkCcRecorderVideo tests.
     */
    private static CCRecord ccRecord;
    /**
     * Created only when a capture starts with jsonRGBA; ccPushRGBA and pushGameRGBAData fail while
     * it is null, and uninit and exit clear it.
     */
    private static CCHBuffer cchBuffer;
    /**
     * Created for a capture started with jsonVkImage; any earlier image is released before a new
     * one replaces it.
     */
    private CCVkImage ccVkImage;
    /**
     * Guards the release and clearing of ccVkImage so two releases cannot both call Release on the
     * same image.
     */
    private final Object ccVkImageLock = new Object();
    /** The capture objects of a capture waiting for the mic permission, handed to it when it resumes. */
    private Object[] pendingCaptureObjects = new Object[0];
    public UniCcMomentImplV2(SdkBase sdkInst, Activity activity) {
        this.sdkInst = sdkInst;
        this.activity = activity;
    }

    /**
     * Every asynchronous result, such as recorder events, permission outcomes and capture starts,
     * leaves through this forward to the SDK base.
     */
    public void extendFuncCall(String jsonRet) {
        sdkInst.extendFuncCall(jsonRet);
    }

    /**
     * Returns false for an unknown methodId so the caller can try other handlers. Handlers report
     * either through callbackInfo fields or by putting "result" into jsonInput, and their
     * exceptions propagate to the caller.
     */
    public boolean extendFunc(JSONObject jsonInput, String methodId, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        boolean handled = true;
        switch (methodId) {
            case "ccGameRecordInit":
                ccGameRecordInit(jsonInput, callbackInfo);
                break;
            case "ccGameRecordExecuteCommand":
                ccGameRecordExecuteCommand(jsonInput, callbackInfo);
                break;
            case "ccGameRecordStartRecord":
                ccGameRecordStartRecord(jsonInput, callbackInfo);
                break;
            case "ccGameRecordStartCapture":
                // False means the mic permission has not been checked yet, so a MIC capture may
                // first trigger a permission request.
                ccGameRecordStartCapture(jsonInput, callbackInfo, false, objects);
                break;
            case "ccGameRecordStop":
                ccGameRecordStop( jsonInput, callbackInfo );
                break;
            case "ccGameRecordUnInit":
                ccGameRecordUnInit(callbackInfo);
                break;
            case "ccPushRGBA":
                ccPushRGBA(jsonInput, callbackInfo, objects);
                break;
            case "ccPushRGBAEfficiently":
                ccPushRGBAEfficiently(callbackInfo, objects);
                break;
            case "pushGameVoiceData":
                pushGameVoiceData(jsonInput, callbackInfo, objects);
                break;
            case "pushGameVoiceDataEfficiently":
                pushGameVoiceDataEfficiently(callbackInfo, objects);
                break;
            case "requestPermission":
                // Permission results come back as a "requestPermission" extension call and resume
                // a pending capture here.
                checkRequestPermissionResult(jsonInput, callbackInfo);
                break;
            case "releaseCCVkImage":
                releaseCCVkImage();
                break;
            case "enableNewPermissionPolicy":
                enableNewPermissionPolicy(jsonInput, callbackInfo);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * 游戏录制: 初始化录制上下文
     * <p>
     * 执行命令参数结构说明:
     *
     * @param jsonInput { "methodId": "ccGameRecordInit", "jsonParam": {} }
     * @param callbackInfo { "respCode", "respMsg", "errorCode", "errorMsg" }
     */
    private void ccGameRecordInit(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        // Recording needs Lollipop or later; older devices get respCode 998 and no recorder is
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callbackInfo.respCode = 998;
            callbackInfo.respMsg = "unsupported android version";
            return;
        }
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }

        // 补充参数 projectID
        jsonParam.put("projectID", SdkMgr.getInst().getPropStr("JF_GAMEID"));

        CmLog.d(TAG, "ccGameRecordInit", "jsonParam: ", jsonParam);
        // Replaces the shared recorder, uninitializing the old one. The static push methods use the
        // new one from then on.
        if (ccRecord != null) {
            ccRecord.ccGameRecordUnInit();
        }
        ccRecord = new CCRecord();
        // Passing this as the callback routes the recorder's events to JsonCallback. The int
        // result goes back to the caller under "result" in jsonInput.
        int result = ccRecord.ccGameRecordInit(jsonParam.toString(), this);
        jsonInput.put("result", result);
    }

    /**
     * 检测Cc录制是否可用
     *
     * @param callbackInfo { "respCode", "respMsg", "errorCode", "errorMsg" }
     * @return true: 不可用，false：可用
     */
    private boolean checkCcRecorderVideo(UniCallbackInfo callbackInfo) {
        // The sense is inverted: true means unusable, so callers return at once with respCode 3
        // already set.
        if (ccRecord == null) {
            callbackInfo.respCode = 3; // 出现异常
            callbackInfo.respMsg = "初始化异常";
            return true;
        }
        return false;
    }

    @Override
    public void JsonCallback(String json) {
        try {
            CmLog.d(TAG, "JsonCallback", json);

            // Wraps the recorder's event, e.g. json {"a":1} becomes {"channel":...,
            // "methodId":"ccJsonCallback", "result":{"a":1}} plus success and no-error fields.
            // Text that is not a JSON object throws and is only logged.
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("channel", sdkInst.getChannel());
            jsonRet.put("methodId", "ccJsonCallback");
            jsonRet.put("result", new JSONObject(json));

            UniCallbackUtil.injectRespSuccess(jsonRet);
            UniCallbackUtil.injectNoError(jsonRet);

            extendFuncCall(jsonRet.toString());
        } catch (Exception e) {
            CmLog.e2(TAG, "JsonCallback", e);
        }
    }

    /**
     * 推送音频数据
     *
     * @param jsonInput { "methodId": "pushGameVoiceData", "doNotCallback": true, "size": 0 }
     * @param objects { byte[] pcmData }
     */
    private void pushGameVoiceData(JSONObject jsonInput, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        // The default is true, so callbackNow stays false unless the caller sends doNotCallback
        // false.
        boolean doNotCallback = jsonInput.optBoolean("doNotCallback", true);
        // objects[0] must be a byte[]; a missing element or another type throws to the caller.
        byte[] pcmData = (byte[]) objects[0];
        // A missing or non-positive size pushes the whole array, e.g. size 0 with a 4096-byte
        // array pushes 4096 bytes.
        int size = jsonInput.optInt("size");

        ccRecord.ccGameRecordPushGameVoice(pcmData, (size <= 0  ? pcmData.length : size));

        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Static path for voice data that needs no recorder instance. It reads ccRecord once into a
     * local, so the null check and the push use the same reference even if the field is cleared
     * meanwhile. Null data or no recorder drops the call silently, and exceptions are only logged.
     */
    public static void pushGameVoiceData(byte[] pcmData, int size) {
        try {
            CCRecord record = ccRecord;
            if (pcmData != null && record != null) {
                record.ccGameRecordPushGameVoice(pcmData, (size <= 0  ? pcmData.length : size));
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "pushGameVoiceData", e);
        }
    }

    /**
     * Uses objects[0] as an out-parameter: the caller passes a one-slot Method[] and receives the
     * accessible pushGameVoiceData(byte[], int) declared by PushGameVoiceDataEfficiently, which it
     * can then invoke directly.
     */
    private void pushGameVoiceDataEfficiently(UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        if (objects.length == 0 || !(objects[0] instanceof java.lang.reflect.Method[])) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methodArr = (Method[]) objects[0];
        // Exactly one slot is required, because only index 0 is written.
        if (methodArr.length != 1) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method method = PushGameVoiceDataEfficiently.class.getDeclaredMethod("pushGameVoiceData", byte[].class, int.class);
        method.setAccessible(true);
        methodArr[0] = method;
    }

    /**
     * 游戏录制: 开始录制
     *
     * @param jsonInput { "methodId": "ccGameRecordStartRecord", "jsonParam": {} }
     */
    private void ccGameRecordStartRecord(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }

        CmLog.d(TAG, "ccGameRecordStartRecord", "jsonParam: ", jsonParam);
        // The recorder's return code reaches the caller under "result".
        int result = ccRecord.ccGameRecordStartRecord(jsonParam.toString());
        jsonInput.put("result", result);
    }

    /**
     * 游戏录制: 停止录制
     *
     * @param jsonInput { "methodId": "ccGameRecordStop", "recordType": int }
     * @see com.netease.cc.Constants.GameRecordType
     */
    private void ccGameRecordStop(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception{
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        // recordType must be an integer and is mapped through Constants.GameRecordType.fromValue
        // before stopping.
        Integer value = ClassChecker.checkIntegerType(jsonInput, "recordType");
        if (value == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "recordType");
            return;
        }

        Constants.GameRecordType recordType = Constants.GameRecordType.fromValue(value);
        ccRecord.ccGameRecordStop(recordType);
    }

    /**
     * 游戏录制: 发送视频图像
     *
     * @param jsonInput { "methodId": "ccPushRGBA", "doNotCallback": false }
     * @param callbackInfo { "respCode", "respMsg", "errorCode", "errorMsg" }
     * @param objects {byte[] rgbaData}
     */
    private void ccPushRGBA(JSONObject jsonInput, UniCallbackInfo callbackInfo, Object... objects) throws Exception{
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        // The buffer exists only after a capture started with jsonRGBA, so pushing before that
        // gets the same respCode 3 as a missing recorder.
        if (cchBuffer == null) {
            callbackInfo.respCode = 3; // 出现异常
            callbackInfo.respMsg = "初始化异常";
            return;
        }

        boolean doNotCallback = jsonInput.optBoolean("doNotCallback", true);
        // byte[] size不一定等于rgba数据长度，传此参数方便快速失效判断
        byte[] rgbaData = (byte[]) objects[0];
        int size = jsonInput.optInt("size");

        // PushRGBA's return code is passed back under "result", and a callback is sent only when
        // doNotCallback is false.
        int result = cchBuffer.PushRGBA(rgbaData, (size <= 0 ? rgbaData.length : size));

        jsonInput.put("result", result);
        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * 推送游戏视图RGBA数据
     *
     * @param rgbaData RGBA数据
     * @param size 数据长度, 不大于0时取整个数组长度
     */
    public static int pushGameRGBAData(byte[] rgbaData, int size) {
        try {
            CCHBuffer buffer = cchBuffer;
            if (rgbaData != null && buffer != null) {
                return buffer.PushRGBA(rgbaData, (size <= 0 ? rgbaData.length : size));
            } else {
                CmLog.e(TAG, "pushGameRGBAData", "data is null or cchBuffer is null");
                return -1001;
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "pushGameRGBAData", e);
            return -1001;
        }
    }

    /**
     * Same out-parameter pattern as the voice variant: fills the caller's one-slot Method[] with
     * PushGameRGBADataEfficiently's ccGamePushRGBAData(byte[], int).
     */
    private void ccPushRGBAEfficiently(UniCallbackInfo callbackInfo, Object... objects) throws Exception{
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        if (objects.length == 0 || !(objects[0] instanceof java.lang.reflect.Method[])) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methodArr =  (Method[])objects[0];
        if (methodArr.length != 1) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method method = PushGameRGBADataEfficiently.class.getDeclaredMethod("ccGamePushRGBAData", byte[].class, int.class);
        method.setAccessible(true);
        methodArr[0] = method;
    }

    /**
     * 游戏录制: 执行命令
     *
     */
    private void ccGameRecordExecuteCommand(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        // The command is read from "jsonCommand", not "jsonParam", and is passed to the recorder
        // as its JSON text.
        JSONObject jsonCommand = ClassChecker.checkJSONObjectType(jsonInput, "jsonCommand");
        if (jsonCommand == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "jsonCommand");
            return;
        }

        int result = ccRecord.ccGameRecordExecuteCommand(jsonCommand.toString());
        jsonInput.put("result", result);
    }

    @Override
    public void onPermissionResult(JSONObject originJsonInput, boolean hasPermission, boolean micAudioIsNecessary) {
        try {
            CmLog.d(TAG, "onPermissionResult", "hasPermission: ", hasPermission);
            CmLog.d(TAG, "onPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);

            // The capture still proceeds when permission was refused but the mic is optional, e.g.
            // hasPermission false with micAudioIsNecessary false.
            boolean success = hasPermission || !micAudioIsNecessary;
            if (success) {
                // A fresh callbackInfo is needed here because this call did not come through
                // extendFunc.
                UniCallbackInfo callbackInfo = new UniCallbackInfo();
                callbackInfo.respCode = 0;
                callbackInfo.respMsg = "success";
                // Passes hasPermission true so the capture does not ask for the permission again
                // and loop, with the objects of the capture that asked.
                ccGameRecordStartCapture(originJsonInput, callbackInfo, true, pendingCaptureObjects);

                // The capture clears callbackNow once its parameters pass validation, since it
                // then reports through extendFuncCall itself. This branch therefore forwards only
                // early validation results.
                if (callbackInfo.callbackNow) {
                    UniCallbackUtil.injectRespInfo(originJsonInput, callbackInfo.respCode, callbackInfo.respMsg);
                    UniCallbackUtil.injectErrorInfo(originJsonInput, callbackInfo.errorCode, callbackInfo.errorMsg);
                    extendFuncCall(originJsonInput.toString());
                }
                return;
            }

            // On refusal of a required mic, reports respCode 4 under the original request's
            // methodId.
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("channel", sdkInst.getChannel());
            jsonRet.put("methodId", originJsonInput.getString("methodId"));

            UniCallbackUtil.injectRespInfo(jsonRet, 4, "没有权限");
            UniCallbackUtil.injectNoError(jsonRet);
            extendFuncCall(jsonRet.toString());
        } catch (Exception e) {
            CmLog.e2(TAG, "onPermissionResult", e);
        }
    }

    /**
     * Handles a permission result that arrives as an extension call. callbackNow is cleared
     * because the outcome is sent later through extendFuncCall, or not at all when the request
     * code does not match.
     */
    private void checkRequestPermissionResult(JSONObject jsonInput, UniCallbackInfo callbackInfo) throws Exception {
        callbackInfo.callbackNow = false;

        CmLog.d(TAG, "checkRequestPermissionResult", "disableUnisdkPermissionRefuseTips: ", PermissionUtil.disableUnisdkPermissionRefuseTips);
        if (PermissionUtil.disableUnisdkPermissionRefuseTips != null) {
            // Copies the refuse-tips setting into the SDK properties before the result is handled,
            // so the permission helper sees it.
            SdkMgr.getInst().setPropInt(PermissionUtil.DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, PermissionUtil.disableUnisdkPermissionRefuseTips);
        }

        if (!PermissionUtil.checkRequestCode(jsonInput)) {
            return;
        }

        JSONObject originJsonInput = PermissionUtil.getOriJsonInput(jsonInput);
        // When the helper does not treat the result as granted, the capture still goes ahead if
        // the original request marked the mic as optional.
        boolean handled = PermissionUtil.handleRequestResult(jsonInput);
        if (!handled) {
            boolean micAudioIsNecessary = originJsonInput.optBoolean("micAudioIsNecessary");
            CmLog.d(TAG, "checkRequestPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);
            handled = !micAudioIsNecessary;
        }
        if (handled) {
            // Resumes the original capture with the saved objects and hasPermission true, so the
            // permission is not requested a second time.
            ccGameRecordStartCapture(originJsonInput, callbackInfo, true, pendingCaptureObjects);
        } else {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("channel", sdkInst.getChannel());
            jsonRet.put("methodId", originJsonInput.getString("methodId"));

            UniCallbackUtil.injectRespInfo(jsonRet, 4, "没有权限");
            UniCallbackUtil.injectNoError(jsonRet);
            extendFuncCall(jsonRet.toString());
        }
    }

    /**
     * 游戏录制: 开始媒体捕获
     * <p>
     * 执行命令参数结构说明:
     *
     * @param jsonInput {
     *                  "methodId": "ccGameRecordStartCapture",
     *                  "jsonParam": { "captureType": int, "enableMic": 1 }
     *                  "jsonRGBA": { "width": 480, "height": 720 }
     *                  "jsonVkImage": { "vkDevice": long, "width": 480, "height": 720 }
     *                  "micAudioIsNecessary": true,
     *                  }
     * @see UniCcMomentImplV2#ccPushRGBA(JSONObject, UniCallbackInfo, Object...)
     * @param objects { Integer textureId, EGLContext eglContext, Object[] extra } | { HardwareBuffer hardwareBuffer }
     */
    private void ccGameRecordStartCapture(JSONObject jsonInput, UniCallbackInfo callbackInfo, boolean hasPermission, Object... objects) throws Exception {
        // Validates captureType, enableMic and micAudioIsNecessary. It then takes one of three
        // paths: ask for the mic permission, ask for screen projection, or start directly.
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonInput, "jsonParam");
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "jsonParam");
            return;
        }

        Integer value = ClassChecker.checkIntegerType(jsonParam, "captureType");
        // An integer that parseVideoSource does not recognise yields null and is rejected as a
        // captureType error.
        final MediaSourceUtil.VideoSource captureType = MediaSourceUtil.parseVideoSource(value);
        if (captureType == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "captureType");
            return;
        }

        MediaSourceUtil.AudioSource audioSource = MediaSourceUtil.AudioSource.GAME_VOICE;
        // Defaults to 0 when absent, and only the value 1 selects the mic; for example 2 still
        // records game voice.
        value = ClassChecker.checkIntegerType(jsonParam, "enableMic", 0);
        if (value == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "enableMic");
            return;
        }
        if (value == 1) {
            audioSource = MediaSourceUtil.AudioSource.MIC;
        }
        final MediaSourceUtil.AudioSource finalAudioSource = audioSource;

        // Defaults to false, which lets a refused mic permission still start the capture.
        Boolean micAudioIsNecessary = ClassChecker.checkBooleanType(jsonInput, "micAudioIsNecessary", false);
        if (micAudioIsNecessary == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "micAudioIsNecessary");
            return;
        }

        // From here on, results are sent asynchronously through extendFuncCall, so the dispatcher
        // must not reply now.
        callbackInfo.callbackNow = false;
        // Asks for RECORD_AUDIO only when the mic is selected and not yet granted. The request
        // carries this jsonInput and the objects are kept, so the capture can be resumed with the
        // same parameters.
        if (!hasPermission && finalAudioSource == MediaSourceUtil.AudioSource.MIC && !PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            pendingCaptureObjects = objects;
            PermissionUtil.requestPermission(sdkInst.getChannel(), activity, jsonInput, micAudioIsNecessary, Manifest.permission.RECORD_AUDIO);
        } else if (captureType == MediaSourceUtil.VideoSource.SCREEN) {
            // Screen capture needs user consent first; activity results reach MediaProjectionUtils
            // through sdkOnActivityResult.
            MediaProjectionUtils.RequestMediaProjection(activity, new MediaProjectionUtils.ReqMediaProjectionCallback() {
                @Override
                public void onSuccess(int resultCode, int requestCode, MediaProjection mediaProjection) {
                    doCcGameRecordStartCapture(jsonInput, jsonParam, captureType, finalAudioSource, mediaProjection, objects);
                }

                @Override
                public void onError(int resultCode, String errMessage) {
                    // Reports a refused or failed projection with a success respCode but errorCode
                    // 1, and a message such as "<resultCode>: <errMessage>".
                    try {
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("channel", sdkInst.getChannel());
                        jsonRet.put("methodId", "ccGameRecordStartCapture");

                        UniCallbackUtil.injectRespSuccess(jsonRet);
                        UniCallbackUtil.injectErrorInfo(jsonRet, 1, resultCode + ": " +errMessage);

                        extendFuncCall(jsonRet.toString());
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            // Non-screen sources need no projection, so null is passed.
            doCcGameRecordStartCapture(jsonInput, jsonParam, captureType, finalAudioSource, null, objects);
        }
    }

    /**
     * Picks the capture source in a fixed order: screen, then game texture, then by objects. No
     * objects means a buffer described in JSON; otherwise the first object is taken as a
     * HardwareBuffer. It then starts the recorder and reports the result or exception through
     * extendFuncCall.
     */
    private void doCcGameRecordStartCapture(JSONObject jsonInput, JSONObject jsonParam, MediaSourceUtil.VideoSource captureType, MediaSourceUtil.AudioSource audioSource, MediaProjection mediaProjection, Object... objects) {
        try {
            RecordConfig.Builder builder = new RecordConfig.Builder();

            // 根据captureType设置不同的采集模式
            if (captureType == MediaSourceUtil.VideoSource.SCREEN) {
                builder.withScreenCapture(mediaProjection);
            } else if (captureType == MediaSourceUtil.VideoSource.GAME_TEXTURE) {
                // For GAME_TEXTURE, objects must hold an Integer texture id, an EGLContext and an
                // Object[] in that order, or a cast or index exception is reported.
                builder.withGameTexture((Integer) objects[0], (EGLContext) objects[1], (Object[]) objects[2]);
            } else if (objects.length == 0) {
                // When both blocks are present, jsonRGBA wins over jsonVkImage.
                JSONObject jsonRGBA = ClassChecker.checkJSONObjectType(jsonInput, "jsonRGBA");
                JSONObject jsonVkImage = ClassChecker.checkJSONObjectType(jsonInput, "jsonVkImage");
                if (jsonRGBA == null && jsonVkImage == null) {
                    // Reports respCode 2 and returns before the recorder is touched.
                    UniCallbackUtil.injectRespInfo(jsonInput, 2,
                            "参数错误，请检查：jsonRGBA or jsonVkImage");
                    UniCallbackUtil.injectNoError(jsonInput);
                    extendFuncCall(jsonInput.toString());
                    return;
                } else if (jsonRGBA != null) {
                    final int width = jsonRGBA.optInt("width");
                    final int height = jsonRGBA.optInt("height");
                    // Replaces the static buffer that ccPushRGBA and pushGameRGBAData write to.
                    // Missing width or height becomes 0.
                    cchBuffer = new CCHBuffer(width, height);
                    builder.withVulkanCapture(cchBuffer);
                } else {
                    long vkDevice = jsonVkImage.optLong("vkDevice");
                    final int width = jsonVkImage.optInt("width");
                    final int height = jsonVkImage.optInt("height");
                    // The previous image is released before it is replaced, so only one CCVkImage
                    // is held at a time.
                    releaseCCVkImage();
                    ccVkImage = new CCVkImage(vkDevice, width, height);

                    long vkImage = ccVkImage.GetVkImage();
                    CmLog.d(TAG, "doCcGameRecordStartCapture", "vkImage: ", vkImage);
                    // The created VkImage handle goes back to the caller in the callback JSON
                    // under "vkImage".
                    jsonInput.put("vkImage", vkImage);

                    builder.withVulkanCapture(ccVkImage);
                }
            } else {
                Object object = objects[0];
                // HardwareBuffer needs API 26. Below that, or for another object type, no capture
                // source is set and the recorder is still started with the bare config.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (object instanceof HardwareBuffer) {
                        builder.withVulkanCapture((HardwareBuffer) object);
                    }
                }
            }

            // 执行录制启动
            int result = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), builder.build());
            // The recorder's start code reaches the caller under "result", next to the success and
            // no-error fields.
            jsonInput.put("result", result);

            // 回调结果
            UniCallbackUtil.injectRespSuccess(jsonInput);
            UniCallbackUtil.injectNoError(jsonInput);

            extendFuncCall(jsonInput.toString());
        } catch (Exception e) {
            // Failures are still reported with a success respCode but carry the exception details,
            // so the caller always gets one reply.
            CmLog.e2(TAG, "doCcGameRecordStartCapture", e);
            try {
                UniCallbackUtil.injectRespSuccess(jsonInput);
                UniCallbackUtil.injectExceptionInfo(jsonInput, e);
                extendFuncCall(jsonInput.toString());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 游戏录制: 退出
     *
     * @param callbackInfo { "respCode", "respMsg", "errorCode", "errorMsg" }
     */
    private void ccGameRecordUnInit(UniCallbackInfo callbackInfo) throws Exception{
        // Requires an initialized recorder. It clears the static recorder and RGBA buffer but
        // leaves ccVkImage, which exit or releaseCCVkImage release.
        if (checkCcRecorderVideo(callbackInfo)) {
            return;
        }

        ccRecord.ccGameRecordUnInit();
        ccRecord = null;
        cchBuffer = null;
    }

    /**
     * Must be forwarded from the activity so MediaProjectionUtils receives the user's screen
     * capture consent.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent intent) {
        MediaProjectionUtils.onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and the second does nothing.
     */
    private void releaseCCVkImage() {
        synchronized (ccVkImageLock) {
            if (ccVkImage != null) {
                ccVkImage.Release();
            }
            ccVkImage = null;
        }
    }

    /**
     * Unlike ccGameRecordUnInit, works when no recorder exists and also releases the Vulkan image.
     * Errors are only logged.
     */
    public void exit() {
        try {
            if (ccRecord != null) {
                ccRecord.ccGameRecordUnInit();
            }
            ccRecord = null;
            cchBuffer = null;

            releaseCCVkImage();
        } catch (Exception e) {
            CmLog.e2(TAG, "exit", e);
        }
    }

    private void enableNewPermissionPolicy(JSONObject jsonInput, UniCallbackInfo callbackInfo) {
        // The "enable" key must hold a boolean; the value is passed straight to
        // MediaProjectionUtils.
        Boolean enable = ClassChecker.checkBooleanType(jsonInput, "enable");
        if (enable == null) {
            UniCallbackUtil.injectParamError(callbackInfo, "enable");
            return;
        }

        MediaProjectionUtils.enableNewPermissionPolicy(enable);
    }
}
