package com.netease.ntunisdk.ccmomentsdk;

import java.io.File;

/**
 * Path checks for the video-edit parameters. A failed check reports the field as a parameter
 * error (respCode 2) in uniCallbackInfo and returns true.
 */
public class FileChecker {

    /**
     * True when path is null, empty, or not an existing file.
     */
    public static boolean isFileInvalid(String path, String fieldName, UniCallbackInfo uniCallbackInfo) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, fieldName);
            return true;
        }
        return false;
    }

    /**
     * True when path is null, empty, or its parent directory does not exist.
     */
    public static boolean isParentDirInvalid(String path, String fieldName, UniCallbackInfo uniCallbackInfo) {
        if (path == null || path.isEmpty()) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, fieldName);
            return true;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent == null || !parent.isDirectory()) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, fieldName);
            return true;
        }
        return false;
    }
}
