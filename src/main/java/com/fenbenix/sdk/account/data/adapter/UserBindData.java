package com.fenbenix.sdk.account.data.adapter;

/** One row of the bind list: a login mode, its name, whether it is bound, and its icon. */
public class UserBindData {
    public int accountMode;
    public boolean isgrid;
    public String text;
    public String status;
    public int iconid;
}
