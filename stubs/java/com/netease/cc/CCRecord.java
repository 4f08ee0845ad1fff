// Stand-in for the native recorder library's CCRecord (the CC game recorder and its encoder are not rebuilt).
package com.netease.cc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the callback, counts what the game pushes and reports the counts through
 * JsonCallback when a recording or capture is stopped. Nothing is encoded.
 */
public class CCRecord {

    private ICCRecord.CCGameRecordCallback callback;
    private boolean initialised;
    /**
     * The source of the latest capture, or null.
     */
    private String captureSource;
    private int videoFrames;
    private long videoBytes;
    private long voiceBytes;

    public CCRecord() {
    }

    /**
     * Returns 0, or -1 when jsonParam is not a JSON object.
     */
    public synchronized int ccGameRecordInit(String jsonParam, ICCRecord.CCGameRecordCallback callback) {
        try {
            new JSONObject(jsonParam);
        } catch (JSONException e) {
            return -1;
        }
        this.callback = callback;
        initialised = true;
        return 0;
    }

    /**
     * Returns 0 when initialised, else -1.
     */
    public synchronized int ccGameRecordStartRecord(String jsonParam) {
        return initialised ? 0 : -1;
    }

    /**
     * Returns 0 when initialised, else -1.
     */
    public synchronized int ccGameRecordExecuteCommand(String jsonCommand) {
        return initialised ? 0 : -1;
    }

    /**
     * Returns 0 when initialised and the config names a source; -1 when not initialised,
     * -2 when the config has no source. A config with an RGBA buffer makes the buffer report
     * its accepted pushes to this recorder.
     */
    public synchronized int ccGameRecordStartCapture(String jsonParam, RecordConfig config) {
        if (!initialised) {
            return -1;
        }
        if (config == null || config.source == null) {
            return -2;
        }
        captureSource = config.source;
        if (config.rgbaBuffer != null) {
            config.rgbaBuffer.setRecorder(this);
        }
        return 0;
    }

    /**
     * Counts the pushed bytes (size, when 0 < size <= data.length) while initialised.
     */
    public synchronized void ccGameRecordPushGameVoice(byte[] data, int size) {
        if (!initialised || data == null || size <= 0 || size > data.length) {
            return;
        }
        voiceBytes += size;
    }

    /**
     * Called by a CCHBuffer for each frame it accepted.
     */
    public synchronized void onVideoFrame(int bytes) {
        if (!initialised) {
            return;
        }
        videoFrames++;
        videoBytes += bytes;
    }

    /**
     * Reports {"event":"stop","recordType":N,"source":..,"videoFrames":..,"videoBytes":..,"voiceBytes":..}
     * through the callback, then starts the counts again. A null type is ignored.
     */
    public void ccGameRecordStop(Constants.GameRecordType recordType) {
        ICCRecord.CCGameRecordCallback cb;
        JSONObject event = new JSONObject();
        synchronized (this) {
            if (!initialised || recordType == null) {
                return;
            }
            try {
                event.put("event", "stop");
                event.put("recordType", recordType.getValue());
                event.put("source", captureSource == null ? "" : captureSource);
                event.put("videoFrames", videoFrames);
                event.put("videoBytes", videoBytes);
                event.put("voiceBytes", voiceBytes);
            } catch (JSONException e) {
                return;
            }
            videoFrames = 0;
            videoBytes = 0;
            voiceBytes = 0;
            cb = callback;
        }
        if (cb != null) {
            cb.JsonCallback(event.toString());
        }
    }

    public synchronized void ccGameRecordUnInit() {
        initialised = false;
        captureSource = null;
        callback = null;
    }
}
