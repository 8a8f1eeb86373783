/*
 * Names the keys the login screens share. Intent extras pass a phone number, area code and login
 * type between screens. The saved user's uid, view name and level are kept in preferences under
 * fixed names, so each writer and reader must use these constants.
 */
package com.evvenia.gup.common;

/**
 * Keys shared by the login screens: intent extras, SMS kinds and the saved user's preferences.
 */
public final class GiantConsts {
    /**
     * The private constructor means the class is never instantiated.
     */
    private GiantConsts() {
    }

    /**
     * GiantUtil.startIntentBase writes MOBILEACCOUNT, NATIONCODE, MOBILE_ISREGISTER and
     * LOGIN_TYPE, and the screen it starts reads them back by the same keys.
     */
    public static final class IntentKey {
        public static final String GIANT_INTENTKEY_ISINDEX = "giant_intentkey_isindex";
        public static final String GIANT_INTENTKEY_ISPHONELOGIN = "giant_intentkey_isphonelogin";
        public static final String GIANT_INTENTKEY_LOGIN_TYPE = "giant_intentkey_login_type";
        public static final String GIANT_INTENTKEY_MOBILEACCOUNT = "giant_intentkey_mobileaccount";
        public static final String GIANT_INTENTKEY_MOBILE_AUTH = "giant_intentkey_mobile_auth";
        public static final String GIANT_INTENTKEY_MOBILE_ISREGISTER = "giant_intentkey_mobile_isregister";
        public static final String GIANT_INTENTKEY_MOBILE_JSON = "giant_intentkey_mobile_json";
        public static final String GIANT_INTENTKEY_NATIONCODE = "giant_intentkey_nationcode";
        public static final String GIANT_INTENTKEY_PRIVACY_LOGIN_IS_AUTO = "giant_intentkey_privacy_login_is_auto";
        public static final String GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON = "giant_intentkey_privacy_show_two_button";
        public static final String GIANT_INTENTKEY_401 = "giant_intentkey_401";
    }

    public static final class SmsType {
        public static final String GIANT_SMS_REGISTER = "register";
    }

    /**
     * GiantUtil.loginSuccessData writes these keys and saveAccountIntoSPNull resets them. Uid and
     * view name are reset to "" and level to 0. Level holds the account's type number.
     */
    public static final class UserInfo {
        public static final String GIANT_USER_UID = "giant_user_uid";
        public static final String GIANT_USER_VIEW_NAME = "giant_user_view_name";
        public static final String GIANT_USER_LEVEL = "giant_user_level";
    }
}
