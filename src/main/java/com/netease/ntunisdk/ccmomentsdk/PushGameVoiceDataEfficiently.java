/*
 * Passes game voice bytes and their length straight on to UniCcMomentImplV2.pushGameVoiceData.
 */
package com.netease.ntunisdk.ccmomentsdk;

public class PushGameVoiceDataEfficiently {

    public static void pushGameVoiceData(byte[] data, int dataLength) {
        UniCcMomentImplV2.pushGameVoiceData(data, dataLength);
    }
}
