// Stand-in for the native recorder library's Constants (the CC game recorder is not rebuilt).
package com.netease.cc;

public class Constants {

    /**
     * What ccGameRecordStop stops: the recording, the capture, or both.
     */
    public enum GameRecordType {
        RECORD(0),
        CAPTURE(1),
        ALL(2);

        private final int value;

        GameRecordType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a value that names no type.
         */
        public static GameRecordType fromValue(int value) {
            for (GameRecordType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
