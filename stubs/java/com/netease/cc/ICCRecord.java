// Stand-in for the native recorder library's ICCRecord (the CC game recorder is not rebuilt).
package com.netease.cc;

public interface ICCRecord {

    /**
     * Receives the recorder's events as JSON object strings.
     */
    interface CCGameRecordCallback {
        void JsonCallback(String json);
    }
}
