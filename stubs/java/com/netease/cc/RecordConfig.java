// Stand-in for the native recorder library's RecordConfig (the CC game recorder is not rebuilt).
package com.netease.cc;

import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;

import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;

/**
 * The capture source handed to CCRecord.ccGameRecordStartCapture. The last with... call wins.
 */
public class RecordConfig {

    /**
     * "screen", "texture", "rgba", "vkimage", "hardwareBuffer", or null when none was set.
     */
    final String source;
    /**
     * The buffer the game pushes RGBA frames into (source "rgba" only).
     */
    final CCHBuffer rgbaBuffer;

    private RecordConfig(String source, CCHBuffer rgbaBuffer) {
        this.source = source;
        this.rgbaBuffer = rgbaBuffer;
    }

    public static class Builder {
        private String source;
        private CCHBuffer rgbaBuffer;

        public Builder() {
        }

        public Builder withScreenCapture(MediaProjection mediaProjection) {
            source = "screen";
            rgbaBuffer = null;
            return this;
        }

        public Builder withGameTexture(int textureId, EGLContext eglContext, Object[] extra) {
            source = "texture";
            rgbaBuffer = null;
            return this;
        }

        public Builder withVulkanCapture(CCHBuffer buffer) {
            source = "rgba";
            rgbaBuffer = buffer;
            return this;
        }

        public Builder withVulkanCapture(CCVkImage image) {
            source = "vkimage";
            rgbaBuffer = null;
            return this;
        }

        public Builder withVulkanCapture(HardwareBuffer hardwareBuffer) {
            source = "hardwareBuffer";
            rgbaBuffer = null;
            return this;
        }

        public RecordConfig build() {
            return new RecordConfig(source, rgbaBuffer);
        }
    }
}
