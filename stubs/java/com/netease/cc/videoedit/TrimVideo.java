// Stand-in for the native video-edit library's TrimVideo (the CC video editor is not rebuilt).
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nothing is decoded or encoded: each edit copies (or joins) the input files into the output
 * path. The int methods return 0 on success, -1 when an input file is missing and -2 when the
 * output could not be written.
 */
public class TrimVideo {

    private static final int COVER_SIZE = 16;

    private TrimVideoListener listener;
    private boolean logEnabled;

    public interface TrimVideoListener {
        void onTranscodeCompleted(int code);

        void onTranscodeFailed(Throwable throwable);

        void onTranscodeProgress(double progress);

        void onTranscodeCanceled();
    }

    public TrimVideo() {
    }

    public void setListener(TrimVideoListener listener) {
        this.listener = listener;
    }

    /**
     * start and end are seconds; the whole input is copied.
     */
    public int trim(String input, String output, int start, int end) {
        return join(Arrays.asList(input), output);
    }

    /**
     * Joins the inputs, in order, into output. True when written.
     */
    public boolean mergeVideoList(ArrayList<String> inputs, String output, int flag) {
        return join(inputs, output) == 0;
    }

    /**
     * Writes the video followed by the audio into output.
     */
    public int addaudio(String videoInput, String audioInput, String output) {
        return join(Arrays.asList(videoInput, audioInput), output);
    }

    /**
     * Reads video_path, audio_path and save_path from param; writes the video followed by the
     * audio into save_path.
     */
    public int mixAudio(JSONObject param) {
        return join(Arrays.asList(param.optString("video_path"), param.optString("audio_path")), param.optString("save_path"));
    }

    /**
     * Writes a small solid PNG at image_path when video_path is a file.
     */
    public int getCover(JSONObject param) {
        if (!new File(param.optString("video_path")).isFile()) {
            return -1;
        }
        Bitmap bitmap = Bitmap.createBitmap(COVER_SIZE, COVER_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(param.optString("image_path"))) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return -2;
            }
        } catch (IOException e) {
            return -2;
        } finally {
            bitmap.recycle();
        }
        return 0;
    }

    /**
     * Copies in_files[i] to out_files[i] of transcode_by_reference_video (the reference file must
     * exist and both lists must have the same length). Reports progress 0 and then after each
     * file, then onTranscodeCompleted(0); a failure is reported with onTranscodeFailed.
     */
    public int transcodeVideoByMediaCodec(JSONObject request) {
        JSONObject param = request.optJSONObject("transcode_by_reference_video");
        JSONArray inFiles = param == null ? null : param.optJSONArray("in_files");
        JSONArray outFiles = param == null ? null : param.optJSONArray("out_files");
        int result;
        if (inFiles == null || outFiles == null || inFiles.length() != outFiles.length()
                || !new File(param.optString("ref_file")).isFile()) {
            result = -1;
        } else {
            result = 0;
            int count = inFiles.length();
            progress(0);
            for (int i = 0; i < count && result == 0; i++) {
                result = join(Arrays.asList(inFiles.optString(i)), outFiles.optString(i));
                if (result == 0) {
                    progress((double) (i + 1) / count);
                }
            }
        }
        if (listener != null) {
            if (result == 0) {
                listener.onTranscodeCompleted(0);
            } else {
                listener.onTranscodeFailed(new IOException("transcode failed: " + result));
            }
        }
        return result;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    private void progress(double value) {
        if (listener != null) {
            listener.onTranscodeProgress(value);
        }
    }

    /**
     * 0 when every input is a file and output was written; -1 for a missing input, -2 when
     * writing failed.
     */
    private static int join(List<String> inputs, String output) {
        for (String input : inputs) {
            if (!new File(input).isFile()) {
                return -1;
            }
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(output)) {
            for (String input : inputs) {
                try (InputStream in = new FileInputStream(input)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }
}
