package com.fenbenix.sdk.account.data.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A game guest (ggid) with its tokens and the accounts bound to it. */
public class LoginUser {
    /** Logged in through Facebook with the server's "fbult" flag; its account is the Facebook one. */
    static final int MODE_FBULT = 10;

    public String ggid = "";
    /** The signed request the server gave at the last login. */
    public String token = "";
    public String atoken = "";
    public boolean isNowLogined;
    int loginedMode;
    final List<Account> accounts = new ArrayList<>();

    public int getLoginedMode() {
        return loginedMode;
    }

    public Account findAccountByMode(int mode) {
        for (Account account : accounts) {
            if (account.mode == mode) {
                return account;
            }
        }
        return null;
    }

    /** The account the user logged in with. */
    public Account findActivedAccount() {
        return findAccountByMode(loginedMode == MODE_FBULT ? 3 : loginedMode);
    }

    public void bindAccount(int mode, boolean bound) {
        bindAccount(mode, bound, null);
    }

    /** Records what the server says: the account of that mode is bound (with its name) or not. */
    public void bindAccount(int mode, boolean bound, String name) {
        Account account = findAccountByMode(mode);
        if (!bound) {
            if (account != null) {
                accounts.remove(account);
            }
            return;
        }
        if (account == null) {
            account = new Account(mode);
            accounts.add(account);
        }
        if (name != null && !name.isEmpty()) {
            account.nickname = name;
        }
    }

    Account ensureAccount(int mode) {
        Account account = findAccountByMode(mode);
        if (account == null) {
            account = new Account(mode);
            accounts.add(account);
        }
        return account;
    }

    JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts) {
            list.put(account.toJson());
        }
        return new JSONObject().put("ggid", ggid).put("token", token).put("atoken", atoken)
                .put("isNowLogined", isNowLogined).put("loginedMode", loginedMode).put("accounts", list);
    }

    static LoginUser fromJson(JSONObject json) {
        LoginUser user = new LoginUser();
        user.ggid = json.optString("ggid");
        user.token = json.optString("token");
        user.atoken = json.optString("atoken");
        user.isNowLogined = json.optBoolean("isNowLogined");
        user.loginedMode = json.optInt("loginedMode");
        JSONArray list = json.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            user.accounts.add(Account.fromJson(list.optJSONObject(i)));
        }
        return user;
    }

    @Override
    public String toString() {
        return "LoginUser{ggid=" + ggid + ", mode=" + loginedMode + ", logined=" + isNowLogined + "}";
    }
}
