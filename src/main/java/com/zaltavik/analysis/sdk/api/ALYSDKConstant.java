package com.zaltavik.analysis.sdk.api;

public class ALYSDKConstant {
    /**
     * 是否调试包
     */
    public static final boolean DEBUG = false;

    /**
     * SDK版本号
     */
    public static final int SDK_VERSION_CODE = 4210;

    /**
     * SDK版本名
     */
    public static final String SDK_VERSION_NAME = "4.2.1.0";

    /**
     * Not final, so these flags can change at runtime. enalbeDebugMode writes DEBUG_LOG_ENABLED.
     */
    public static boolean REPORTING_ENABLED = true;
/**
 * 是否输出调试日志
 */
    public static boolean DEBUG_LOG_ENABLED = true;

    /** Set at init; true for the safe-guarded start. */
    public static boolean SANDBOX = false;

    public static final String CHARSET_NAME = "UTF-8";
    /**
     *  埋点类型 - 通用
     */
    static final int EVENT_TYPE_PLAIN = 0x3;

    /**
     *  埋点类型 - 值
     */
    static final int EVENT_TYPE_VALUE = 0x4;
    /**
     *  埋点类型 - HashMap
     */
    static final int EVENT_TYPE_MAPS = 0x5;
    /**
     *  埋点类型 - Count
     */
    static final int EVENT_TYPE_COUNT = 0x6;
    /**
     * 事件等级 - 默认
     */
    public static final int EVENT_LEVEL_DEFAULT = 0x1;

}
