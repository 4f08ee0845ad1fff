/*
 * Only string constants live here: the names under which SDK values are written and read back
 * through SP. The writer and the reader of a value must use the same constant. Changing a key's
 * text leaves values already saved under the old text unread on devices that have them.
 */
package com.soldevel.passport.xdsdk;

/**
 * Keys of the values the passport SDK keeps in SP (one SharedPreferences file).
 */
public class Constants {
    // the signed-in account, written from the sign-in reply and cleared on sign-out
    public static final String UID = "uid";
    public static final String SID = "sid";
    /**
     * Autologin reads this together with UID, which is stored as an int. It sends a token sign-in
     * only when the uid is not 0 and this token is not empty.
     */
    public static final String TOKEN = "token";
    public static final String GUID = "guid";
    public static final String USERNAME = "username";
    public static final String XD_UNAME = "xd_uname";
    public static final String IS_GUEST_LOGIN = "is_guest_login";
    /**
     * On a reply with ret 0, XDWayLoginActivity stores the whole sign-in reply here as JSON text.
     */
    public static final String LOGIN_MSG = "login_msg";
    public static final String THIRD_PAY = "third_pay";
    public static final String THIRD_PAY_LEVEL = "third_pay_level";
    public static final String WEB_PAYMENT_LEVEL = "web_payment_level";
    // the app and the device
    public static final String APPID = "appid";
    public static final String APPKEY = "appkey";
    public static final String FUID = "fuid";
    /**
     * Saved once by CustomDeviceIdHelper and then reused; a guest sign-in sends it.
     */
    public static final String DEVICEID = "deviceid";
    public static final String FIRST_USED_TIME = "first_used_time";
    // events and switches
    public static final String IS_GUEST_RECHARGE = "is_guest_recharge";
    public static final String ROLE_TUTORIAL = "role_tutorial";
    public static final String ROLE_ACHIEVEMENT = "role_achievement";
    public static final String ROLE_LEVEL = "role_level";
    public static final String WEGAMES_PLATFORM_UID = "wegames_platform_uid";
    public static final String CAN_REPAYMENT = "can_repayment";
    /**
     * Stored as an int: 1 for go, 2 for refuse, 3 for wait, set by the review alert's buttons.
     */
    public static final String STORE_REVIEW = "store_review";
    /**
     * Set to true only when the SDK shows the review alert itself.
     */
    public static final String STORE_REVIEW_SDK = "store_review_sdk";
    public static final String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";
}
