/*
 * Maps request error codes to fixed English text in one switch; any code not listed, such as 500,
 * gets "request failed".
 */
package com.zaltavik.analysis.utils;

/** Text for the error codes the data requests report. */
public class ErrorMessages {
    public static String getMessage(int code) {
        switch (code) {
            case -400: return "request url or params are empty";
            // Here 0 means no server response, not success.
            case 0: return "no response from server";
            case 10004: return "no network";
            case 30001: return "server returned an error code";
            case 90001: return "conversion data is empty";
            case 90002: return "conversion data has no af_status";
            case 90004: return "response has no data";
            case 99999: return "response could not be parsed";
            default: return "request failed";
        }
    }
}
