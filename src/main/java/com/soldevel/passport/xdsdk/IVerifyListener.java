package com.soldevel.passport.xdsdk;

/**
 * Receives the code a captcha page sends through comet://sdk_web_captcha?code=.
 */
public interface IVerifyListener {
    void submit(String code);
}
