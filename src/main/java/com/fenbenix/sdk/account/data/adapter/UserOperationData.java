package com.fenbenix.sdk.account.data.adapter;

/** One entry of the user-centre menu. */
public class UserOperationData {
    public int type;
    public boolean isgrid;
    public String text;
    public int iconid;
}
