/*
 * Holds one account of a LoginUser and converts it to and from the JSON object stored in the SDK
 * preferences. toJson and fromJson use the same six keys.
 */
package com.fenbenix.sdk.account.data.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way into a user: mode 1 guest, 2 email (accountPwd holds the MD5 of the password),
 * 3 Facebook, 4 Google, 6 Twitter.
 */
public class Account {
    public int mode;
    /**
     * The text fields start as "" so toJson always writes strings and callers need no null checks.
     */
    public String accountName = "";
    public String accountPwd = "";
    public String nickname = "";
    public String verifyEmail = "";
    public boolean isVerifiedEmail;

    public Account(int mode) {
        this.mode = mode;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("mode", mode).put("accountName", accountName).put("accountPwd", accountPwd)
                .put("nickname", nickname).put("verifyEmail", verifyEmail).put("isVerifiedEmail", isVerifiedEmail);
    }

    /**
     * opt getters fill in missing keys with defaults: "" for text, false for the flag and 0 for
     * mode, which matches none of the modes listed above.
     */
    static Account fromJson(JSONObject json) {
        Account account = new Account(json.optInt("mode"));
        account.accountName = json.optString("accountName");
        account.accountPwd = json.optString("accountPwd");
        account.nickname = json.optString("nickname");
        account.verifyEmail = json.optString("verifyEmail");
        account.isVerifiedEmail = json.optBoolean("isVerifiedEmail");
        return account;
    }
}
