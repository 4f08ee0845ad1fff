/*
 * Plain holders for the parameters of each media operation. ParamChecker fills the editing ones
 * after validation, and the recording holders group nested option objects. No holder has behaviour
 * beyond field storage and toString text for logging.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 模块参数类集合
 */
public class ParamEntity {

    /**
     * ParamChecker stores start and end here already divided by 1000, with end greater than start.
     */
    public static class TrimVideoParam {
        public String fileInputPath;
        public String fileOutputPath;
        public int start;
        public int end;
    }
    /**
     * fileInputs keeps the request's array order. After validation, flag is 0, 1 or 2.
     */
    public static class MergeVideoParam {
        public ArrayList<String> fileInputs;
        public String fileOutputPath;
        public int flag;
    }

    public static class MergeVideoWithAudioParam {
        public String videoInputPath;
        public String audioInputPath;
        public String fileOutputPath;
    }
    /**
     * Holds the validated nested "param" object itself, so consumers read video_path, start_time
     * and the other keys from it.
     */
    public static class MixAudioParam {
        public JSONObject jsonParam;
    }
    /**
     * After checking, this object's video and image keys are in snake_case form, because camelCase
     * keys were renamed in place.
     */
    public static class CreateVideoCoverParam {
        public JSONObject jsonParam;
    }
    /**
     * Only the progress flag is carried. The paths and log level stay in the request JSON.
     */
    public static class TranscodeVideoParam {
        public boolean needTranscodeProgress;
    }

    public static class InitGameVoiceParam{
        public int audioSampleRate;
        public int channels;
        public int bitsPerSample;
        public int optionalSize;
        public int optionalAudioPollRateMs;

        @Override
        public String toString() {
            // Prints all five fields in declaration order.
            return "InitGameVoiceParam{" +
                    "audioSampleRate=" + audioSampleRate +
                    ", channels=" + channels +
                    ", bitsPerSample=" + bitsPerSample +
                    ", optionalSize=" + optionalSize +
                    ", optionalAudioPollRateMs=" + optionalAudioPollRateMs +
                    '}';
        }
    }

    public static class SetParameterParam{
        public int id;
    }

    public static class StartRecordParam{
        //录像质量，自定义还是预设
        public int quality;
        //自定义质量参数
        public CustomQuality customQuality;
        //录屏输出文件路径
        public String fileOutput;
        //录屏插件参数，自定义视频角标或者水印参数
        public RecExt recExt;
        //Luts 颜色滤镜相关参数
        public Lut lut;
        //日志路径
        public String logPath;
        //json格式设置，相关高级参数设置
        public String jsonSettingStr;
        //是否绘制水印
        public boolean enableDrawWaterMark;
        //是否绘制CC水印
        public boolean enableDrawCCWaterMark;
        //采样区域
        public RectF rectF;
        //录屏帧间隔
        public float frameInterval;
        //是否开启录音
        public boolean enableRecordAudio;


        @Override
        public String toString() {
            // Every field is printed. The nested objects print through their own toString methods,
            // and rectF uses RectF's own text form.
            return "StartRecordParam{" +
                    "quality=" + quality +
                    ", customQuality=" + customQuality +
                    ", fileOutput='" + fileOutput + '\'' +
                    ", recExt=" + recExt +
                    ", enableDrawWaterMark=" + enableDrawWaterMark +
                    ", enableDrawCCWaterMark=" + enableDrawCCWaterMark +
                    ", jsonSettingStr='" + jsonSettingStr + '\'' +
                    ", rectF=" + rectF +
                    ", lut=" + lut +
                    ", logPath='" + logPath + '\'' +
                    ", frameInterval=" + frameInterval +
                    ", enableRecordAudio=" + enableRecordAudio +
                    '}';
        }

        /**
         * toString prints the Bitmap through its default object text, not its pixel data.
         */
        public static class Lut{
            //颜色滤镜等级
            public int lutLevel;
            //颜色滤镜图
            public Bitmap lutImageBt;


            @Override
            public String toString() {
                return "Lut{" +
                        "lutImageBt=" + lutImageBt +
                        ", lutLevel=" + lutLevel +
                        '}';
            }
        }

        public static class RecExt{
            //水印logo
            public Bitmap mark;
            //水印效果，logo尺寸
            public int waterImageWidth;
            //水印效果，logo位置
            public Location location;


            @Override
            public String toString() {
                return "RecExt{" +
                        "mark=" + mark +
                        ", waterImageWidth=" + waterImageWidth +
                        ", location=" + location +
                        '}';
            }

            /**
             * locationBase is paired with the top-left offsets in offsetLeftTopX and
             * offsetLeftTopY. toString lists these three fields in reverse declaration order.
             */
            public static class Location{
                public int locationBase;
                public int offsetLeftTopX;
                public int offsetLeftTopY;

                @Override
                public String toString() {
                    return "Location{" +
                            "offsetLeftTopY=" + offsetLeftTopY +
                            ", offsetLeftTopX=" + offsetLeftTopX +
                            ", locationBase=" + locationBase +
                            '}';
                }
            }
        }

        /**
         * Groups the four custom quality integers. toString prints them in declaration order.
         */
        public static class CustomQuality{
            public int width;
            public int height;
            public int fps;
            public int vbr;

            @Override
            public String toString() {
                return "CustomQuality{" +
                        "width=" + width +
                        ", height=" + height +
                        ", fps=" + fps +
                        ", vbr=" + vbr +
                        '}';
            }
        }
    }

}
