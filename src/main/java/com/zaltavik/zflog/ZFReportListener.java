package com.zaltavik.zflog;

/** Hears each step of a log report: tag and message. */
public interface ZFReportListener {
    void onReport(String tag, String msg);
}
