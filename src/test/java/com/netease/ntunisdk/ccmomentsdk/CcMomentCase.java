/*
 * Shared base for the cc_moment tests: builds each request's JSON, sends it with the host's moment
 * command and finds the matching reply among the printed lines. Each test gets a fresh temp dir of
 * zero-filled inputs before it runs, and ccGameRecordUnInit after it, so recording state does not
 * carry over. ok, code and bad build on reply by checking respCode, and for bad also the message.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.nio.file.Files;
import java.util.List;

import testing.HostTestCase;

/** cc_moment calls through the example host's `moment` command; ' stands for " and $ for a temp dir with v1.mp4, v2.mp4, a1.aac. */
abstract class CcMomentCase extends HostTestCase {
    static final String CAP = "ccGameRecordStartCapture";
    String dir;

    @Before
    public void files() throws Exception {
        // A new dir per test keeps one test's outputs away from the next.
        dir = Files.createTempDirectory("ccm").toString();
        // Contents stay zero; only the sizes 3000, 2000 and 1000 matter to the size checks.
        Files.write(java.nio.file.Paths.get(dir, "v1.mp4"), new byte[3000]);
        Files.write(java.nio.file.Paths.get(dir, "v2.mp4"), new byte[2000]);
        Files.write(java.nio.file.Paths.get(dir, "a1.aac"), new byte[1000]);
    }

    @After
    public void unInit() {
        // Uses m rather than ok, so the reply goes unchecked and tests that never init or already
        // uninit still pass.
        m("ccGameRecordUnInit", "");
    }

    String json(String method, String fields) {
        // The comma is added only when fields is non-empty. For example, "'start':1" turns into
        // ,"start":1, and '$/v1.mp4' turns into the path of the file under dir.
        return "{'channel':'cc_moment','methodId':'" + method + "'" + (fields.isEmpty() ? "" : ",") + fields.replace("$", dir).replace('\'', '"') + "}";
    }

    List<String> m(String method, String fields, String... tail) {
        // The tail goes after the JSON unchanged and carries extra host arguments such as " rgba
        // 16" or " handle".
        return exec("moment " + json(method, fields) + String.join("", tail));
    }

    /** The reply whose methodId is method. */
    static JSONObject reply(List<String> out, String method) throws Exception {
        for (String l : out) {
            // Only reply lines count, and 15 is the length of "extendFuncCall ".
            if (!l.startsWith("extendFuncCall ")) continue;
            JSONObject j = new JSONObject(l.substring(15));
            // The first match wins. Because optString yields "" for an absent methodId, asking for
            // "" also matches a reply with no methodId.
            if (method.equals(j.optString("methodId"))) return j;
        }
        fail("no reply " + method + " in " + out);
        // Never reached, since fail throws; it is there so the method compiles.
        return null;
    }

    JSONObject ok(String method, String fields, String... tail) throws Exception {
        JSONObject r = reply(m(method, fields, tail), method);
        // On failure the message shows the whole reply.
        assertEquals(r.toString(), 0, r.getInt("respCode"));
        return r;
    }

    void code(int respCode, String method, String fields, String... tail) throws Exception {
        assertEquals(respCode, reply(m(method, fields, tail), method).getInt("respCode"));
    }

    /** respCode 2 naming field. */
    void bad(String field, String method, String fields) throws Exception {
        JSONObject r = reply(m(method, fields), method);
        // The message is the fixed prefix followed by the field name.
        assertEquals(r.toString(), "参数错误，请检查：" + field, r.getString("respMsg"));
        assertEquals(2, r.getInt("respCode"));
    }
}
