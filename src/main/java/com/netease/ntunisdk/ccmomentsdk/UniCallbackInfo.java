package com.netease.ntunisdk.ccmomentsdk;

/**
 * The outcome of one cc_moment call. A handler changes the fields; the dispatcher writes them
 * into the reply when callbackNow is still true.
 */
public class UniCallbackInfo {
    public int respCode = 0;
    public String respMsg = "success";
    public int errorCode = 0;
    public String errorMsg = "";
    public boolean callbackNow = true;
}
