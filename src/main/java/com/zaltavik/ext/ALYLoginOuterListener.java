package com.zaltavik.ext;

/** Hears whether a login trace reached the analytics server; key is the login type. */
public interface ALYLoginOuterListener {
    void onSuccess(String key);

    void onFail(String key, String error);
}
