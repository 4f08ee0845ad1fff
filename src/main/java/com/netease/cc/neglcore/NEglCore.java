/*
 * Holds a native EGL wrapper handle that the constructor creates and passes it to each native
 * call. The static block loads the native libraries before any of those calls can run.
 */
package com.netease.cc.neglcore;

import com.netease.cc.utils.NativeLoader;

public class NEglCore {

    /**
     * 0 means no wrapper: the constructor sets it and release clears it.
     */
    private long wrapperHandle = 0L;

    static {
        NativeLoader.loadLibraries();
    }

    public NEglCore(Object surface, long shareEglWrapperHandler, int version) {
        wrapperHandle = nCreateEglWrapper(surface, shareEglWrapperHandler, version);
    }

    public int setPresentationTime(long presentTime) {
        return nSetPresentationTime(wrapperHandle, presentTime);
    }

    /**
     * Clears the handle after release so later calls pass 0 rather than the released handle.
     */
    public int release() {
        int ret = nRelease(wrapperHandle);
        wrapperHandle = 0L;
        return ret;
    }

    public int swapBuffers() {
        return nSwapBuffers(wrapperHandle);
    }

    public int makeCurrent() {
        return nMakeCurrent(wrapperHandle);
    }


    // native methods
    private native long nCreateEglWrapper(Object surface, long shareEglWrapperHandler, int version);

    public native int nMakeCurrent(long handle);

    public native int nRelease(long handle);

    public native int nSetPresentationTime(long handle, long presentTime);

    public native int nSwapBuffers(long handle);
}
