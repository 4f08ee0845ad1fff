package com.netease.ntunisdk.ccmomentsdk;

/**
 * The capture sources of ccGameRecordStartCapture.
 */
public class MediaSourceUtil {

    /**
     * jsonParam.captureType. GAME_RGBA covers the frames the game hands over itself: an RGBA
     * buffer (jsonRGBA), a Vulkan image (jsonVkImage) or a HardwareBuffer (objects[0]).
     */
    public enum VideoSource {
        SCREEN(0),
        GAME_TEXTURE(1),
        GAME_RGBA(2);

        private final int value;

        VideoSource(int value) {
            this.value = value;
        }
    }

    /**
     * jsonParam.enableMic 1 selects MIC, anything else GAME_VOICE.
     */
    public enum AudioSource {
        GAME_VOICE,
        MIC
    }

    /**
     * The source whose value is captureType, or null (also for null).
     */
    public static VideoSource parseVideoSource(Integer captureType) {
        if (captureType == null) {
            return null;
        }
        for (VideoSource source : VideoSource.values()) {
            if (source.value == captureType) {
                return source;
            }
        }
        return null;
    }
}
