// Stand-in for the native recorder library's CCHBuffer (the CC game recorder's hardware buffer is not rebuilt).
package com.netease.cc.ccvkimage;

import com.netease.cc.CCRecord;

/**
 * An RGBA frame buffer of a fixed size. A push is accepted only when it holds exactly one frame
 * (width * height * 4 bytes); each accepted push is reported to the recorder whose capture uses
 * this buffer, which counts it.
 */
public class CCHBuffer {

    private final int width;
    private final int height;
    private CCRecord recorder;

    public CCHBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns 0 when accepted, -1 when data is null or len is not width * height * 4 (or more
     * than data holds).
     */
    public int PushRGBA(byte[] data, int len) {
        CCRecord target;
        synchronized (this) {
            if (data == null || len <= 0 || len != width * height * 4 || len > data.length) {
                return -1;
            }
            target = recorder;
        }
        if (target != null) {
            target.onVideoFrame(len);
        }
        return 0;
    }

    /**
     * Set by CCRecord.ccGameRecordStartCapture.
     */
    public synchronized void setRecorder(CCRecord recorder) {
        this.recorder = recorder;
    }
}
