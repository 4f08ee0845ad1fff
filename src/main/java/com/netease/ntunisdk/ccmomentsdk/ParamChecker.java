/*
 * Validates the JSON request for each video or audio operation and turns it into a ParamEntity
 * holder, or returns null after a parameter error is recorded on the UniCallbackInfo. Each check
 * method walks its fields in a fixed order, usually input files, then the output parent directory,
 * then numeric ranges, and stops at the first failure. File and directory checks go through
 * FileChecker, typed lookups through ClassChecker or ParamCheckInjector, and range tests through
 * the private helpers. Some methods add or rename keys in the caller's JSON object while checking.
 * The mix-audio and video-cover holders carry the checked JSON object itself rather than copied
 * values.
 */
package com.netease.ntunisdk.ccmomentsdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数有效性检查
 * param里面的相关参数检查
 *
 */
public class ParamChecker {
    private static final String TAG = ParamChecker.class.getSimpleName();

    /**
     * 检查参数值是否无效（非Integer或超出范围）
     */
    private static boolean isIntValueInvalid(Object value, int valueMin, int valueMax) {
        // A null or non-Integer value counts as invalid, so a lookup that ClassChecker could not
        // satisfy fails the range test too. The bounds are inclusive: with range 0..2, a value of
        // 2 passes and 3 fails.
        if (!(value instanceof Integer)) {
            return true;
        }
        int vInt = (int) value;
        return vInt < valueMin || vInt > valueMax;
    }

    /**
     * Same inclusive-range rule as the int helper, applied to Float values. A null or non-Float
     * value is invalid.
     */
    private static boolean isFloatValueInvalid(Object value, float valueMin, float valueMax) {
        if (!(value instanceof Float)) {
            return true;
        }
        float vFloat = (float) value;
        return vFloat < valueMin || vFloat > valueMax;
    }

    /**
     * Opposite polarity to the two helpers above: this one returns true when the value is valid,
     * which is why callers negate it. With range 0..2, 2.0 passes, 2.01 fails, and null fails.
     */
    private static boolean checkDoubleValue(Object value, double valueMin, double valueMax) {
        if (!(value instanceof Double)) {
            return false;
        }
        double vDouble = (double) value;
        return vDouble >= valueMin && vDouble <= valueMax;
    }

    /**
     * Checks run in order: the input file exists, the output's parent directory is valid, start,
     * then end. The first failure returns null. FileChecker is expected to record its own error,
     * since nothing is injected here for the file checks.
     */
    public static ParamEntity.TrimVideoParam checkTrimVideoParam(JSONObject param, UniCallbackInfo uniCallbackInfo) {
        String input = ClassChecker.checkStringType(param, "fileInput");
        String output = ClassChecker.checkStringType(param, "fileOutput");

        if (FileChecker.isFileInvalid(input, "fileInput", uniCallbackInfo)) {
            return null;
        }

        if (FileChecker.isParentDirInvalid(output, "fileOutput", uniCallbackInfo)) {
            return null;
        }

        // Zero is allowed. A negative or absent start is refused under the key "start".
        Integer start = ClassChecker.checkIntegerType(param, "start");
        if (start == null || start < 0) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "start");
            return null;
        }

        Integer end = ClassChecker.checkIntegerType(param, "end");
        // The comparison uses the whole units of the division below, so 1200 and 1800 (both 1) are
        // refused.
        if (end == null || end / 1000 <= start / 1000) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "end");
            return null;
        }

        ParamEntity.TrimVideoParam trimVideoParam = new ParamEntity.TrimVideoParam();
        trimVideoParam.fileInputPath = input;
        trimVideoParam.fileOutputPath = output;
        // Integer division truncates, so 1500 gives 1.
        trimVideoParam.start = start / 1000;
        // Because end was compared after the same truncation, the stored end is always greater
        // than the stored start. For example, start 1500 and end 2999 become 1 and 2.
        trimVideoParam.end = end / 1000;
        return trimVideoParam;
    }


    /**
     * Requires a non-empty "fileInputs" array and validates every entry in array order. One bad
     * entry rejects the whole request, and the list built so far is discarded.
     */
    public static ParamEntity.MergeVideoParam checkMergeVideoParam(JSONObject param, UniCallbackInfo uniCallbackInfo) throws JSONException {
        JSONArray inputArray = ClassChecker.checkJSONArrayType(param, "fileInputs");
        if (inputArray == null || inputArray.length() == 0) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "fileInputs");
            return null;
        }

        ArrayList<String> inputArrayList = new ArrayList<>(inputArray.length());



        for (int i = 0; i < inputArray.length(); i++) {
            // optString converts a non-string entry to its text form before the file check, so
            // numbers are tested as paths rather than rejected for their type.
            String input = inputArray.optString(i);

            if (FileChecker.isFileInvalid(input, "fileInputs", uniCallbackInfo)) {
                return null;
            }

            inputArrayList.add(input);
        }

        String output = ClassChecker.checkStringType(param, "fileOutput");

        if (FileChecker.isParentDirInvalid(output, "fileOutput", uniCallbackInfo)) {
             return null;
        }


        // Passes 0 as the default for "flag". isIntValueInvalid then accepts only 0, 1 or 2, and
        // anything else is reported under "flag".
        Integer flag = ClassChecker.checkIntegerType(param, "flag", 0);
        if (isIntValueInvalid(flag, 0, 2)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "flag");
            return null;
        }

        ParamEntity.MergeVideoParam mergeVideoParam = new ParamEntity.MergeVideoParam();
        mergeVideoParam.fileInputs = inputArrayList;
        mergeVideoParam.fileOutputPath = output;
        mergeVideoParam.flag = flag;
        return mergeVideoParam;
    }

    /**
     * Declares JSONException because of the put calls, which write into the caller's own request
     * object.
     */
    public static ParamEntity.MergeVideoWithAudioParam checkMergeVideoWithAudioParam(JSONObject param, UniCallbackInfo uniCallbackInfo) throws JSONException {
        String videoPath = ClassChecker.checkStringType(param, "videoInput");

        if (FileChecker.isFileInvalid(videoPath, "videoInput", uniCallbackInfo)) {
            // When an input file check fails, the key "msg" is added to the caller's param object
            // as well as the callback error. An output-directory failure adds no "msg".
            param.put("msg", "input files not exist");
            return null;
        }

        String audioPath = ClassChecker.checkStringType(param, "audioInput");

        if (FileChecker.isFileInvalid(audioPath, "audioInput", uniCallbackInfo)) {
            param.put("msg", "input files not exist");
            return null;
        }

        String output = ClassChecker.checkStringType(param, "fileOutput");

        if (FileChecker.isParentDirInvalid(output, "fileOutput", uniCallbackInfo)) {
            return null;
        }

        ParamEntity.MergeVideoWithAudioParam mergeVideoWithAudioParam = new ParamEntity.MergeVideoWithAudioParam();
        mergeVideoWithAudioParam.videoInputPath = videoPath;
        mergeVideoWithAudioParam.audioInputPath = audioPath;
        mergeVideoWithAudioParam.fileOutputPath = output;
        return mergeVideoWithAudioParam;
    }

    /**
     * All fields come from the nested "param" object. Its absence is reported by
     * ParamCheckInjector under "param".
     */
    public static ParamEntity.MixAudioParam checkMixAudioParam(JSONObject param, UniCallbackInfo uniCallbackInfo) {

        JSONObject jsonParam = ParamCheckInjector.checkJSONObjectType(param,"param",uniCallbackInfo);
        if (jsonParam == null) {
            return null;
        }

        String videoPath = ClassChecker.checkStringType(jsonParam, "video_path");

        if (FileChecker.isFileInvalid(videoPath, "video_path", uniCallbackInfo)) {
            return null;
        }

        String audioPath = ClassChecker.checkStringType(jsonParam, "audio_path");

        if (FileChecker.isFileInvalid(audioPath, "audio_path", uniCallbackInfo)) {
            return null;
        }

        String outPath = ClassChecker.checkStringType(jsonParam, "save_path");

        if (FileChecker.isParentDirInvalid(outPath, "save_path", uniCallbackInfo)) {
            return null;
        }

        Long startTime = ClassChecker.checkLongType(jsonParam, "start_time");

        // start_time is read as a Long and must be zero or more.
        if (startTime == null || startTime < 0) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "start_time");
            return null;
        }

        Long endTime = ClassChecker.checkLongType(jsonParam, "end_time");

        // end_time must be strictly after start_time, so equal values such as 500 and 500 are
        // refused.
        if (endTime == null || endTime <= startTime) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "end_time");
            return null;
        }

        // A missing "loop" yields null from ClassChecker, which isIntValueInvalid treats as
        // invalid. Only 0 and 1 pass, and the same rule applies to is_volume_ratio.
        if (isIntValueInvalid(ClassChecker.checkIntegerType(jsonParam, "loop"), 0, 1)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "loop");
            return null;
        }

        if (isIntValueInvalid(ClassChecker.checkIntegerType(jsonParam, "is_volume_ratio"), 0, 1)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "is_volume_ratio");
            return null;
        }

        // Negated because checkDoubleValue returns true for a valid value. Each volume ratio must
        // be a Double from 0 to 2 inclusive.
        if (!checkDoubleValue(ClassChecker.checkDoubleType(jsonParam, "video_volume_ratio"), 0, 2)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "video_volume_ratio");
            return null;
        }

        if (!checkDoubleValue(ClassChecker.checkDoubleType(jsonParam, "audio_volume_ratio"), 0, 2)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "audio_volume_ratio");
            return null;
        }

        ParamEntity.MixAudioParam mixAudioParam = new ParamEntity.MixAudioParam();
        // The holder keeps the whole nested object, not the validated values. Consumers read the
        // same keys again from jsonParam.
        mixAudioParam.jsonParam = jsonParam;
        return mixAudioParam;
    }

    /**
     * The nested "param" object is optional. If it is absent, the top-level request is used
     * instead, with no error recorded.
     */
    public static ParamEntity.CreateVideoCoverParam checkCreateVideoCoverParam(JSONObject param, UniCallbackInfo uniCallbackInfo) throws Exception {
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(param,"param");
        if (jsonParam == null) {
            jsonParam = param;
        }

        //这里进行了字段的转换，videoPath 转为 video_path
        if (jsonParam.has("videoPath")){
            // The rename happens in place, so the caller's JSON object is changed. If both keys
            // are present, the value of "videoPath" overwrites "video_path".
            jsonParam.putOpt("video_path",jsonParam.remove("videoPath"));
        }

            String videoPath = ClassChecker.checkStringType(jsonParam, "video_path");

            if (FileChecker.isFileInvalid(videoPath, "video_path", uniCallbackInfo)) {
                return null;
            }

        //这里进行了字段的转换，imagePath 转为 image_path
        if (jsonParam.has("imagePath")){
            jsonParam.putOpt("image_path",jsonParam.remove("imagePath"));
        }

            String imagePath = ClassChecker.checkStringType(jsonParam, "image_path");
            // For image_path, only the parent directory is checked, not the file itself.
            if (FileChecker.isParentDirInvalid(imagePath, "image_path", uniCallbackInfo)) {
                return null;
            }


        // scale and mode are read from the outer request, not from jsonParam, even when a nested
        // "param" object was found. Their values are only type-checked and are not stored.
        Float scale = ParamCheckInjector.checkFloatType(param,"scale", uniCallbackInfo);
        if(scale == null){
            return null;
        }
        Integer mode = ParamCheckInjector.checkIntegerType(param,"mode",uniCallbackInfo);
        if(mode == null){
            return null;
        }

        ParamEntity.CreateVideoCoverParam createVideoCoverParam = new ParamEntity.CreateVideoCoverParam();
        createVideoCoverParam.jsonParam = jsonParam;
        return createVideoCoverParam;
    }

    public static ParamEntity.TranscodeVideoParam checkTranscodeVideoParam(JSONObject param, UniCallbackInfo uniCallbackInfo) {


        // The nested "transcode_by_reference_video" object is required. ref_file, in_files,
        // out_files and log_level are all read from it.
        JSONObject jsonParam = ParamCheckInjector.checkJSONObjectType(param,"transcode_by_reference_video",uniCallbackInfo);
        if (jsonParam == null) {
            return null;
        }
        String refFile = ClassChecker.checkStringType(jsonParam, "ref_file");

        if (FileChecker.isFileInvalid(refFile, "ref_file", uniCallbackInfo)) {
            return null;
        }

        JSONArray inputArray = ClassChecker.checkJSONArrayType(jsonParam, "in_files");
        if (inputArray == null || inputArray.length() == 0) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "in_files");
            return null;
        }

        for (int i = 0; i < inputArray.length(); ++i) {
            String input = inputArray.optString(i);
            if (FileChecker.isFileInvalid(input, "in_files", uniCallbackInfo)) {
                return null;
            }
        }

        // out_files must be non-empty, and each entry's parent directory is checked the same way
        // in_files entries are checked for existence.
        JSONArray outputArray = ClassChecker.checkJSONArrayType(jsonParam, "out_files");
        if (outputArray == null || outputArray.length() == 0) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "out_files");
            return null;
        }

        for (int i = 0; i < outputArray.length(); ++i) {
            String output = outputArray.optString(i);
            if (FileChecker.isParentDirInvalid(output, "out_files", uniCallbackInfo)) {
                return null;
            }
        }

        // log_level must be an Integer from 0 to 4 inclusive. A missing value fails.
        if (isIntValueInvalid(ClassChecker.checkIntegerType(jsonParam, "log_level"), 0, 4)) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "log_level");
            return null;
        }

        ParamEntity.TranscodeVideoParam transcodeVideoParam = new ParamEntity.TranscodeVideoParam();
        //优先读取need_progress，缺省时读取needProgress
        transcodeVideoParam.needTranscodeProgress = param.optBoolean("need_progress",param.optBoolean("needProgress"));
        return transcodeVideoParam;
    }

}
