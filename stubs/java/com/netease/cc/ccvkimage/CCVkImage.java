// Stand-in for the native recorder library's CCVkImage (the CC game recorder's Vulkan image is not rebuilt).
package com.netease.cc.ccvkimage;

/**
 * Hands out a handle computed from the device and the size; Release clears it.
 */
public class CCVkImage {

    private long handle;

    public CCVkImage(long vkDevice, int width, int height) {
        long h = 17;
        h = 31 * h + vkDevice;
        h = 31 * h + width;
        h = 31 * h + height;
        handle = h != 0 ? h : 1;
    }

    /**
     * The image handle, or 0 after Release.
     */
    public synchronized long GetVkImage() {
        return handle;
    }

    public synchronized void Release() {
        handle = 0;
    }
}
