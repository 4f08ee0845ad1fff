/*
 * Feeds malformed and edge-case input to each cc_moment method and checks which field the respCode
 * 2 reply names. Case tables add one field at a time, so each row shows the next check in the
 * order the module runs them. The file also covers how permission-kit replies become capture
 * replies, dispatch by channel and methodId, and the respCode 3 replies before init or without a
 * capture.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the cc_moment calls rest on: ParamChecker, ClassChecker, PermissionUtil, the dispatch and the V2 readiness checks. */
public class CcMomentRulesTest extends CcMomentCase {
    /**
     * Valid input and output paths; cases append start and end.
     */
    static final String TRIM = "'fileInput':'$/v1.mp4','fileOutput':'$/t.mp4',";

    @Test
    public void trimAndMergeChecks() throws Exception {
        // A bare '$' is the directory itself, which is rejected as input.
        bad("fileInput", "trimVideo", "'fileInput':'$','fileOutput':'$/t.mp4','start':0,'end':1");
        // An output inside a subdir that does not exist is rejected.
        bad("fileOutput", "trimVideo", "'fileInput':'$/v1.mp4','fileOutput':'$/no/t.mp4','start':0,'end':1");
        bad("start", "trimVideo", TRIM + "'start':-1,'end':5000");
        // An absent start counts as a bad start.
        bad("start", "trimVideo", TRIM + "'end':5000");
        // end must be greater than start: 1000 to 1000 fails, 0 to 1000 passes.
        bad("end", "trimVideo", TRIM + "'start':1000,'end':1000");
        ok("trimVideo", TRIM + "'start':0,'end':1000");
        bad("fileInputs", "mergeVideo", "'fileInputs':[],'fileOutput':'$/m.mp4'");
        // One missing file (v9) rejects the whole list.
        bad("fileInputs", "mergeVideo", "'fileInputs':['$/v1.mp4','$/v9.mp4'],'fileOutput':'$/m.mp4'");
        bad("fileOutput", "mergeVideo", "'fileInputs':['$/v1.mp4'],'fileOutput':'$/no/m.mp4'");
        // flag 2 passes while 3 and -1 fail.
        bad("flag", "mergeVideo", "'fileInputs':['$/v1.mp4'],'fileOutput':'$/m.mp4','flag':3");
        bad("flag", "mergeVideo", "'fileInputs':['$/v1.mp4'],'fileOutput':'$/m.mp4','flag':-1");
        ok("mergeVideo", "'fileInputs':['$/v1.mp4'],'fileOutput':'$/m.mp4','flag':2");
        List<String> out = m("mergeVideoWithAudio", "'videoInput':'$/v9.mp4','audioInput':'$/a1.aac','fileOutput':'$/va.mp4'");
        // A missing video here gives a message instead of a named field.
        assertEquals("input files not exist", reply(out, "mergeVideoWithAudio").getString("msg"));
        bad("audioInput", "mergeVideoWithAudio", "'videoInput':'$/v1.mp4','fileOutput':'$/va.mp4'");
        bad("fileOutput", "mergeVideoWithAudio", "'videoInput':'$/v1.mp4','audioInput':'$/a1.aac','fileOutput':'$/no/va.mp4'");
    }

    @Test
    public void mixAudioChecks() throws Exception {
        String files = "'video_path':'$/v1.mp4','audio_path':'$/a1.aac','save_path':'$/x.mp4',";
        // Each row keeps the fields that earlier rows got wrong, now valid, so the named field is
        // the first one still failing; the null row must pass. Worked bounds: start_time -1,
        // end_time equal to start_time, loop 2, is_volume_ratio -1, video_volume_ratio 2.5 and
        // audio_volume_ratio -0.1 each fail, while an audio ratio of 2 passes.
        String[][] cases = {
                {"param", ""},
                {"video_path", "'audio_path':'$/a1.aac','save_path':'$/x.mp4'"},
                {"audio_path", "'video_path':'$/v1.mp4','audio_path':'$/v9','save_path':'$/x.mp4'"},
                {"save_path", "'video_path':'$/v1.mp4','audio_path':'$/a1.aac','save_path':'$/no/x.mp4'"},
                {"start_time", files + "'start_time':-1"},
                {"end_time", files + "'start_time':5,'end_time':5"},
                {"loop", files + "'start_time':0,'end_time':9,'loop':2"},
                {"is_volume_ratio", files + "'start_time':0,'end_time':9,'loop':0,'is_volume_ratio':-1"},
                {"video_volume_ratio", files + "'start_time':0,'end_time':9,'loop':0,'is_volume_ratio':1,'video_volume_ratio':2.5"},
                {"audio_volume_ratio", files + "'start_time':0,'end_time':9,'loop':0,'is_volume_ratio':1,'video_volume_ratio':0,'audio_volume_ratio':-0.1"},
                {null, files + "'start_time':0,'end_time':9,'loop':0,'is_volume_ratio':0,'video_volume_ratio':0,'audio_volume_ratio':2"}};
        for (String[] c : cases) {
            // An empty row sends no param object at all.
            if (c[0] == null) ok("mixAudio", "'param':{" + c[1] + "}");
            else bad(c[0], "mixAudio", c[1].isEmpty() ? "" : "'param':{" + c[1] + "}");
        }
    }

    @Test
    public void coverTranscodeAndLogChecks() throws Exception {
        // The flat camelCase form is accepted, and the reply carries the snake_case key instead.
        JSONObject r = ok("createVideoCover", "'videoPath':'$/v1.mp4','imagePath':'$/c.png','scale':0.5,'mode':1");
        assertTrue(r.has("video_path") && !r.has("videoPath"));
        bad("video_path", "createVideoCover", "'param':{'video_path':'$/v9.mp4','image_path':'$/c.png'},'scale':1,'mode':0");
        bad("image_path", "createVideoCover", "'param':{'video_path':'$/v1.mp4','image_path':'$/no/c.png'},'scale':1,'mode':0");
        bad("mode", "createVideoCover", "'param':{'video_path':'$/v1.mp4','image_path':'$/c.png'},'scale':1");
        String ref = "'transcode_by_reference_video':{'ref_file':'$/v1.mp4',";
        // With no fields, the whole transcode object is named.
        bad("transcode_by_reference_video", "transcodeVideo", "");
        bad("ref_file", "transcodeVideo", "'transcode_by_reference_video':{'ref_file':'$/v9.mp4'}");
        bad("in_files", "transcodeVideo", ref + "'in_files':[]}");
        // An empty list and a missing input are both named in_files.
        bad("in_files", "transcodeVideo", ref + "'in_files':['$/v9.mp4']}");
        bad("out_files", "transcodeVideo", ref + "'in_files':['$/v1.mp4'],'out_files':[]}");
        bad("out_files", "transcodeVideo", ref + "'in_files':['$/v1.mp4'],'out_files':['$/no/o.mp4']}");
        // log_level 5 fails; 0 here and 2 in the calls test pass.
        bad("log_level", "transcodeVideo", ref + "'in_files':['$/v1.mp4'],'out_files':['$/o.mp4'],'log_level':5}");
        // needProgress in camelCase still produces progress callbacks.
        List<String> out = m("transcodeVideo", ref + "'in_files':['$/v1.mp4'],'out_files':['$/o.mp4'],'log_level':0},'needProgress':true");
        assertTrue(has(out, "extendFuncCall {\"channel\":\"cc_moment\",\"methodId\":\"onTranscodeProgress\""));
        // An absent enable is accepted here, unlike enableNewPermissionPolicy below.
        ok("ccTrimVideoEnableLog", "");
    }

    @Test
    public void typeRules() throws Exception {
        // start must be a JSON integer: a string, null and 5000000000 (above 2147483647) all fail.
        bad("start", "trimVideo", TRIM + "'start':'1000','end':5000");
        bad("start", "trimVideo", TRIM + "'start':null,'end':5000");
        bad("start", "trimVideo", TRIM + "'start':5000000000,'end':6000000000");
        bad("fileInputs", "mergeVideo", "'fileInputs':'$/v1.mp4','fileOutput':'$/m.mp4'");
        // A fraction fails, yet the next call accepts 5000000000, so these times take values
        // beyond int range.
        bad("start_time", "mixAudio", "'param':{'video_path':'$/v1.mp4','audio_path':'$/a1.aac','save_path':'$/x.mp4','start_time':0.5}");
        ok("mixAudio", "'param':{'video_path':'$/v1.mp4','audio_path':'$/a1.aac','save_path':'$/x.mp4','start_time':5000000000,"
                + "'end_time':5000000001,'loop':1,'is_volume_ratio':1,'video_volume_ratio':1,'audio_volume_ratio':2}");
        // scale must be a number: '1' fails, while the integer 2 passes.
        bad("scale", "createVideoCover", "'videoPath':'$/v1.mp4','imagePath':'$/c.png','scale':'1','mode':0");
        ok("createVideoCover", "'videoPath':'$/v1.mp4','imagePath':'$/c.png','scale':2,'mode':0");
        // A string 'true' is not taken as a boolean.
        bad("enable", "ccTrimVideoEnableLog", "'enable':'true'");
        bad("enable", "enableNewPermissionPolicy", "");
        // jsonParam must be an object, not a string holding JSON.
        bad("jsonParam", "ccGameRecordInit", "'jsonParam':'{}'");
        ok("ccGameRecordInit", "'jsonParam':{}");
        bad("captureType", CAP, "'jsonParam':{'captureType':'2'}");
        // captureType 3 falls outside the accepted values.
        bad("captureType", CAP, "'jsonParam':{'captureType':3}");
        // enableMic is numeric, so true fails; micAudioIsNecessary is boolean, so 1 fails.
        bad("enableMic", CAP, "'jsonParam':{'captureType':2,'enableMic':true}");
        bad("micAudioIsNecessary", CAP, "'jsonParam':{'captureType':2},'micAudioIsNecessary':1");
        bad("recordType", "ccGameRecordStop", "'recordType':'2'");
        exec("deny android.permission.RECORD_AUDIO");
        // With enableMic 0, the denied permission is not consulted and no flag is added.
        assertFalse(ok(CAP, "'jsonParam':{'captureType':2,'enableMic':0},'jsonRGBA':{'width':2,'height':2}").has("micAudioIsNecessary"));
    }

    @Test
    public void permissionKitReplies() throws Exception {
        ok("ccGameRecordInit", "'jsonParam':{}");
        // The capture request as the permission kit hands it back; each case appends the
        // micAudioIsNecessary value and closes it.
        String orig = ",'jsonFromCcMoment':{'channel':'cc_moment','methodId':'" + CAP
                + "','jsonParam':{'captureType':2,'enableMic':1},'jsonRGBA':{'width':2,'height':2},'micAudioIsNecessary':";
        String code = "'requestCode':34089,";
        // A reply with a different request code produces no reply line.
        assertNo(m("requestPermission", "'requestCode':1,'respCode':0,'result':'0'" + orig + "true}"), "extendFuncCall");
        // Rows give the expected respCode, the kit's respCode and result list, and whether the mic
        // is necessary. Result entries use 0 for granted and -1 for denied, so "0,-1", a kit
        // respCode of 1 or an empty list each give 4 when necessary. "0,0" gives 0, and "-1" with
        // an optional mic also gives 0.
        String[][] cases = {{"4", "0,'result':'0,-1'", "true"}, {"4", "1,'result':'0'", "true"}, {"4", "0,'result':''", "true"},
                {"0", "0,'result':'0,0'", "true"}, {"0", "0,'result':'-1'", "false"}};
        for (String[] c : cases) {
            JSONObject r = reply(m("requestPermission", code + "'respCode':" + c[1] + orig + c[2] + "}"), CAP);
            assertEquals(c[0], r.get("respCode").toString());
        }
        // Without the embedded request the reply is respCode 999.
        code(999, "requestPermission", code + "'respCode':0,'result':'0'");
        // the kit's own refuse tip is off while an optional mic is asked for, and restored by the reply
        exec("set DISABLE_UNISDK_PERMISSION_REFUSE_TIPS 5", "deny android.permission.RECORD_AUDIO");
        ok(CAP, "'jsonParam':{'captureType':2,'enableMic':1},'jsonRGBA':{'width':2,'height':2}");
        // The property keeps the value set before the request.
        assertEquals("5", SdkMgr.getInst().getPropStr("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS"));
    }

    @Test
    public void permissionThroughModulesManager() throws Exception {
        List<String> got = new ArrayList<>();
        JSONObject in = new JSONObject("{\"methodId\":\"x\"}");
        // Records whether the same JSON object came back, the granted flag and the necessary flag.
        PermissionUtil.RequestPermissionResult result = (j, ok, necessary) -> got.add((j == in) + " " + ok + " " + necessary);
        exec("set DISABLE_UNISDK_PERMISSION_REFUSE_TIPS 5", "deny android.permission.RECORD_AUDIO");
        PermissionUtil.requestPermission(host.game, in, false, result, "android.permission.RECORD_AUDIO");
        exec("grant android.permission.RECORD_AUDIO");
        PermissionUtil.requestPermission(host.game, in, true, result, "android.permission.RECORD_AUDIO");
        // Denied with necessary false, then granted with necessary true; both results are in got
        // by the time of the assertion.
        assertEquals(List.of("true false false", "true true true"), got);
        // Both requests leave the property at 5.
        assertEquals("5", SdkMgr.getInst().getPropStr("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS"));
    }

    @Test
    public void dispatch() throws Exception {
        // An unknown methodId still gets a reply, with a fixed message.
        assertEquals("方法不存在", reply(m("noSuch", ""), "noSuch").getString("respMsg"));
        // An empty methodId gives respCode 1.
        code(1, "", "");
        // A request on another channel is ignored entirely.
        assertNo(exec("moment {\"channel\":\"other\",\"methodId\":\"trimVideo\"}"), "extendFuncCall");
    }

    @Test
    public void readinessBeforeInit() throws Exception {
        // Each of these replies 3 before init, even though every field they read is present.
        for (String method : new String[]{"ccGameRecordExecuteCommand", "ccGameRecordStartRecord", CAP, "ccGameRecordStop",
                "ccGameRecordUnInit", "ccPushRGBA", "pushGameVoiceData"}) {
            code(3, method, "'jsonParam':{'captureType':2},'jsonRGBA':{'width':2,'height':2},'jsonCommand':{},'recordType':2", " rgba 16");
        }
        // The efficient voice push replies 3 and prints no handle line.
        List<String> out = m("pushGameVoiceDataEfficiently", "", " handle");
        assertEquals(3, reply(out, "pushGameVoiceDataEfficiently").getInt("respCode"));
        assertNo(out, "handle:");
        code(3, "ccPushRGBAEfficiently", "", " handle");
        // These two calls work without init.
        ok("releaseCCVkImage", "");
        ok("enableNewPermissionPolicy", "'enable':false");
        ok("ccGameRecordInit", "'jsonParam':{}");
        // Init alone is not enough for pushes; the push test starts a capture first.
        code(3, "ccPushRGBA", "'doNotCallback':false", " rgba 16");
        // After init, missing fields are named instead of a 3 reply.
        bad("jsonCommand", "ccGameRecordExecuteCommand", "");
        bad("jsonParam", "ccGameRecordStartRecord", "");
        bad("objects", "pushGameVoiceDataEfficiently", "");
        ok("ccGameRecordUnInit", "");
        // UnInit returns the module to the pre-init replies.
        code(3, "ccGameRecordStartRecord", "'jsonParam':{}");
    }
}
