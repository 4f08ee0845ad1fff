/*
 * Runs each cc_moment method on well-formed input through CcMomentCase's helpers and checks the
 * JSON replies, the files written to the temp dir and the order of callbacks. Edit results are
 * checked by output sizes that follow from the 3000, 2000 and 1000 byte inputs. Recording calls
 * need ccGameRecordInit first and are reset by ccGameRecordUnInit or the host's exit. Capture
 * covers RGBA, Vulkan image, direct SdkMgr calls with a HardwareBuffer, screen consent and the
 * microphone permission. The push test checks the frame and voice-byte counts reported on stop.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;

/** The cc_moment module's calls as the example host runs them. */
public class CcMomentCallsTest extends CcMomentCase {

    @Test
    public void videoEdit() throws Exception {
        // Trimming 1000 to 5000 ms still leaves an output the length of v1.mp4, 3000 bytes.
        assertEquals(0, ok("trimVideo", "'fileInput':'$/v1.mp4','fileOutput':'$/t.mp4','start':1000,'end':5000").getInt("result"));
        assertEquals(3000, new File(dir, "t.mp4").length());
        assertTrue(ok("mergeVideo", "'fileInputs':['$/v1.mp4','$/v2.mp4'],'fileOutput':'$/m.mp4'").getBoolean("result"));
        // The merged file is the sum of its inputs: 3000 + 2000 = 5000 bytes.
        assertEquals(5000, new File(dir, "m.mp4").length());
        assertEquals(0, ok("mergeVideoWithAudio", "'videoInput':'$/v1.mp4','audioInput':'$/a1.aac','fileOutput':'$/va.mp4'").getInt("result"));
        assertEquals(0, ok("mixAudio", "'param':{'video_path':'$/v1.mp4','audio_path':'$/a1.aac','save_path':'$/mix.mp4','start_time':0,"
                + "'end_time':3000,'loop':1,'is_volume_ratio':1,'video_volume_ratio':1.0,'audio_volume_ratio':0.5}").getInt("result"));
        // The mixed file is 3000 video bytes plus 1000 audio bytes.
        assertEquals(4000, new File(dir, "mix.mp4").length());
        assertEquals(0, ok("createVideoCover", "'param':{'videoPath':'$/v1.mp4','imagePath':'$/c.png'},'scale':1.0,'mode':0").getInt("result"));
        // Bytes 1 to 3 of any PNG file are the ASCII letters of its signature.
        assertEquals("PNG", new String(java.nio.file.Files.readAllBytes(new File(dir, "c.png").toPath()), 1, 3));
        String tc = "'transcode_by_reference_video':{'ref_file':'$/v1.mp4','in_files':['$/v1.mp4','$/v2.mp4'],'out_files':['$/o1.mp4','$/o2.mp4'],'log_level':2}";
        // With progress on, three progress callbacks come out for the two input files.
        List<String> out = m("transcodeVideo", tc + ",'need_progress':true");
        assertEquals(3, out.stream().filter(l -> l.contains("onTranscodeProgress")).count());
        // The first completion line must come after the last progress line.
        assertTrue(out.indexOf(line(out, "extendFuncCall {\"channel\":\"cc_moment\",\"methodId\":\"onTranscodeCompleted\""))
                > out.lastIndexOf(line(out, "extendFuncCall {\"channel\":\"cc_moment\",\"methodId\":\"onTranscodeProgress\"")));
        // The second output mirrors v2.mp4's 2000 bytes.
        assertEquals(2000, new File(dir, "o2.mp4").length());
        out = m("transcodeVideo", tc + ",'need_progress':false");
        // With progress off, the completion callback and the call's own reply both come back with
        // 0.
        assertEquals(0, reply(out, "onTranscodeCompleted").getInt("code"));
        assertEquals(0, reply(out, "transcodeVideo").getInt("result"));
        assertFalse(out.toString().contains("onTranscodeProgress"));
        ok("ccTrimVideoEnableLog", "'enable':true");
    }

    @Test
    public void recording() throws Exception {
        // Before init, starting a recording replies with respCode 3.
        code(3, "ccGameRecordStartRecord", "'jsonParam':{}");
        JSONObject r = ok("ccGameRecordInit", "'jsonParam':{'fps':30}");
        assertEquals(0, r.getInt("result"));
        // The init reply echoes jsonParam with a projectID filled in.
        assertEquals("demo-game", r.getJSONObject("jsonParam").getString("projectID"));
        assertEquals(0, ok("ccGameRecordExecuteCommand", "'jsonCommand':{'cmd':'mark'}").getInt("result"));
        assertEquals(0, ok("ccGameRecordStartRecord", "'jsonParam':{}").getInt("result"));
        List<String> out = m("ccGameRecordStop", "'recordType':0");
        assertEquals(0, reply(out, "ccGameRecordStop").getInt("respCode"));
        // Stop answers twice: its own reply, and a ccJsonCallback carrying the stop event and the
        // recordType.
        r = reply(out, "ccJsonCallback");
        assertEquals("stop", r.getJSONObject("result").getString("event"));
        assertEquals(0, r.getJSONObject("result").getInt("recordType"));
        ok("ccGameRecordUnInit", "");
        // After UnInit the module is back to needing init.
        code(3, "ccGameRecordStartRecord", "'jsonParam':{}");
        ok("ccGameRecordInit", "'jsonParam':{}");
        // The host's exit also drops the init state.
        exec("exit");
        code(3, "ccGameRecordStartRecord", "'jsonParam':{}");
    }

    @Test
    public void capture() throws Exception {
        ok("ccGameRecordInit", "'jsonParam':{}");
        assertEquals(0, ok(CAP, "'jsonParam':{'captureType':2},'jsonRGBA':{'width':2,'height':2}").getInt("result"));
        JSONObject r = ok(CAP, "'jsonParam':{'captureType':2},'jsonVkImage':{'vkDevice':5,'width':2,'height':2}");
        assertEquals(0, r.getInt("result"));
        // The Vulkan form hands back a non-zero image handle, which releaseCCVkImage releases.
        assertNotEquals(0, r.getLong("vkImage"));
        ok("releaseCCVkImage", "");
        // Called directly through SdkMgr with extra arguments, so the reply is read from the
        // output of the following wait.
        SdkMgr.getInst().ntExtendFunc(json(CAP, "'jsonParam':{'captureType':1}"), 7, null, new Object[0]);
        assertEquals(0, reply(exec("wait 1"), CAP).getInt("result"));
        // A 2x2 RGBA_8888 HardwareBuffer is passed as the frame.
        SdkMgr.getInst().ntExtendFunc(json(CAP, "'jsonParam':{'captureType':2}"),
                android.hardware.HardwareBuffer.create(2, 2, android.hardware.HardwareBuffer.RGBA_8888, 1, android.hardware.HardwareBuffer.USAGE_CPU_WRITE_OFTEN));
        assertEquals(0, reply(exec("wait 1"), CAP).getInt("result"));
        // screen: consent given, then refused
        line(m(CAP, "'jsonParam':{'captureType':0}"), "started: ");
        // -1 is RESULT_OK for the consent activity, and the capture reply gives result 0.
        assertEquals(0, reply(exec("result 19792 -1"), CAP).getInt("result"));
        m(CAP, "'jsonParam':{'captureType':0}");
        // A refusal (0) gives errorCode 1 with the result code in errorMsg.
        r = reply(exec("result 19792 0"), CAP);
        assertEquals(1, r.getInt("errorCode"));
        assertEquals("0: cancel", r.getString("errorMsg"));
        // microphone: refused and necessary, refused and optional (the kit's reply adds the flag), granted (not asked)
        exec("deny android.permission.RECORD_AUDIO");
        SdkMgr.getInst().ntExtendFunc(json(CAP, "'jsonParam':{'captureType':1,'enableMic':1}"), 7, null, new Object[0]);
        // Capture type 1 succeeds with the mic denied.
        assertEquals(0, reply(exec("wait 1"), CAP).getInt("result"));
        String mic = "'jsonParam':{'captureType':2,'enableMic':1},'jsonRGBA':{'width':2,'height':2}";
        // A denied mic that is marked necessary fails the capture with respCode 4.
        r = reply(m(CAP, mic + ",'micAudioIsNecessary':true"), CAP);
        assertEquals(4, r.getInt("respCode"));
        assertEquals("没有权限", r.getString("respMsg"));
        // When optional, the capture succeeds and the reply gains micAudioIsNecessary false.
        assertFalse(ok(CAP, mic).getBoolean("micAudioIsNecessary"));
        exec("grant android.permission.RECORD_AUDIO");
        // Once granted, the flag is not added.
        assertFalse(ok(CAP, mic).has("micAudioIsNecessary"));
        ok("enableNewPermissionPolicy", "'enable':true");
    }

    @Test
    public void pushes() throws Exception {
        ok("ccGameRecordInit", "'jsonParam':{}");
        ok(CAP, "'jsonParam':{'captureType':2},'jsonRGBA':{'width':2,'height':2}");
        // A 2x2 RGBA frame is 2 * 2 * 4 = 16 bytes; 16 is accepted.
        assertEquals(0, ok("ccPushRGBA", "'doNotCallback':false", " rgba 16").getInt("result"));
        // 15 bytes are one short and give result -1.
        assertEquals(-1, ok("ccPushRGBA", "'doNotCallback':false", " rgba 15").getInt("result"));
        // Without doNotCallback false, the push sends no reply line.
        assertNo(m("ccPushRGBA", "", " rgba 16"), "extendFuncCall");
        ok("pushGameVoiceData", "'doNotCallback':false", " voice 64");
        assertNo(m("pushGameVoiceData", "'size':10", " voice 64"), "extendFuncCall");
        // The efficient variants print the handle they use instead of replying.
        line(m("ccPushRGBAEfficiently", "", " handle"), "handle: ccGamePushRGBAData -> 0");
        line(m("pushGameVoiceDataEfficiently", "", " handle"), "handle: pushGameVoiceData -> null");
        JSONObject r = reply(m("ccGameRecordStop", "'recordType':2"), "ccJsonCallback").getJSONObject("result");
        // Three video pushes count: 187, 189 and 192; the 15-byte one is rejected.
        assertEquals(3, r.getInt("videoFrames"));
        // Voice bytes sum the 64-byte push, the push capped by size at 10, and 16 more.
        assertEquals(64 + 10 + 16, r.getInt("voiceBytes"));
    }
}
