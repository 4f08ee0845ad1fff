/*
 * Zip task for game-freeze reports. A file set counts only if some name starts with game_froze,
 * and that file's modification time becomes the action time. Every file is kept, and the error
 * type reported is SNAPSHOT.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class GameFrozeZip extends BaseZip {
    private long mCrashTime;

    public GameFrozeZip(ZipCore coreImp, String targetDir) {
        super(coreImp, targetDir);
    }

    @Override
    protected boolean checkEffective() {
        for (String fileName : mFileNameList) {
            if (fileName.startsWith("game_froze")) {
                // The first matching file wins; lastModified gives 0 if that file no longer
                // exists.
                mCrashTime = new File(mTargetDir, fileName).lastModified();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void preOprate() {

    }

    @Override
    protected boolean needExternalFile(String fileName) {
        return true;
    }

    @Override
    protected void connectFile() {

    }

    @Override
    protected long actionTime() {
        return mCrashTime;
    }

    @Override
    protected String getErrorType() {
        return "SNAPSHOT";
    }

    @Override
    protected void afterOperate() {

    }
}
