package com.fenbenix.sdk.account.base;

/** Keys of the SDK's preferences and fixed values of its screens. */
public class Constants {
    public static final String SP_NAME = "aas_account_sdk";
    public static final String SP_PTDID = "ptdid";
    public static final String SP_FACEBOOK_SUCCESS_TOKEN = "facebook_success_token";
    public static final String SP_GoogleLogin_SUCCESS_TOKEN = "google_login_success_token";
    /** How long an error message stays on screen. */
    public static final long AUTO_CLOSE_ERROR_LAYOUT_MILLS = 3000;
    /** Letters, digits and common symbols. */
    public static final String PATTERN_PASSWORD = "^[A-Za-z0-9!@#$%^&*()_+\\-=.,?]{6,20}$";
    public static final int SUB_FRAGMENT_TYPE_LOGIN = 1;
    public static final int SUB_FRAGMENT_TYPE_REGIST = 2;
}
