package com.soldevel.passport.sdk;

/**
 * The signed-in passport: the account's uid and its session id.
 */
public class SDKTxwyPassportInfo {
    public int uid;
    public String sid;
}
