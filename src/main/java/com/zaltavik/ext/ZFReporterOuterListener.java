package com.zaltavik.ext;

/** The result of a log report as the server answered it. */
public interface ZFReporterOuterListener {
    void onSuccess();

    void onFail(String error);
}
