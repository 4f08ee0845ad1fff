package com.soldevel.passport.xdsdk;

/**
 * The sign-in choices a web sign-in page sends through comet://sdk_web_login links.
 */
public interface IWebLoginListener {
    void guestLogin();
    void userLogin(String name, String pwd);
    void cellphone(String phone, String captcha);
    void facebookLogin();
    void googleLogin();
    void twitterLogin();
    void tokenLogin(int userid, String token);
}
