/*
 * Forwards RGBA frame bytes and length to UniCcMomentImplV2, returning its int result.
 */
package com.netease.ntunisdk.ccmomentsdk;

public class PushGameRGBADataEfficiently {

    public static int ccGamePushRGBAData(byte[] data, int length) {
        return UniCcMomentImplV2.pushGameRGBAData(data, length);
    }
}
