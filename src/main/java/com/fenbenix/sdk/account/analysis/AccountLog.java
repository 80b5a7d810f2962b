/*
 * Turns account-flow events into analytics calls through ALYUtil, using fixed event names and
 * short keys. Simple events send one string value, while richer ones build a HashMap where "I"
 * holds a user-mode code, "T", "T1" and "T2" hold times as decimal strings, and "R" holds a result
 * code. getUserModeString maps each user-mode int to a code, so every event that takes a usermode
 * passes through it first. If the analytics library is not present, ALYUtil drops every event, so
 * none of these methods affect the login flow.
 */
package com.fenbenix.sdk.account.analysis;

import java.util.HashMap;
import java.util.Map;

public class AccountLog {
    public static void logShowLoginUI(boolean isFirst) {
        // Sends "1" for the first showing and "0" otherwise.
        ALYUtil.log("AUS_SHOW", isFirst ? "1" : "0");
    }

    public static void logAASTabClick(boolean register) {
        // "R" for the register tab, "L" for the login tab; the back event below uses the same
        // encoding.
        ALYUtil.log("AUS_LR", register ? "R" : "L");
    }

    public static void logAASBack(boolean register) {
        ALYUtil.log("AUS_LR_RETURN", register ? "R" : "L");
    }

    public static void logLoginButtonClick(int usermode) {
        ALYUtil.log("AUS_CLI", getUserModeString(usermode));
    }

    /**
     * retCode goes in as given; HashMap accepts a null value, so a null code is passed through
     * unchanged.
     */
    public static void logLoginFail1(int usermode, long requesttime, String retCode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        map.put("T", String.valueOf(requesttime));
        map.put("R", retCode);
        ALYUtil.log("AUS_LOGIN_F", map);
    }

    public static void logLoginSuccess1(int usermode, long requesttime) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        map.put("T", String.valueOf(requesttime));
        ALYUtil.log("AUS_LOGIN_S", map);
    }

    /**
     * Unlike logLoginFail1, the result code here is an int and is converted to its decimal string.
     */
    public static void logLoginFail2(int usermode, long deviceTime, long netTime, int retcode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        map.put("T1", String.valueOf(deviceTime));
        map.put("T2", String.valueOf(netTime));
        map.put("R", String.valueOf(retcode));
        ALYUtil.log("AUS_LOGIN_S2TRD_F", map);
    }

    /**
     * Same keys as the failure variant without "R"; for example usermode 1 with times 120 and 340
     * gives I="1", T1="120", T2="340".
     */
    public static void logLoginSuccess2(int usermode, long deviceTime, long netTime) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        map.put("T1", String.valueOf(deviceTime));
        map.put("T2", String.valueOf(netTime));
        ALYUtil.log("AUS_LOGIN_S2TRD_S", map);
    }

    public static void logUserCenterExit(int usermode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        ALYUtil.log("AUS_CENTER_RETURN", map);
    }

    /**
     * Takes no user mode, so it logs just the event name with no value.
     */
    public static void logUserDelAccountPage() {
        ALYUtil.log("AUS_ENTER_DEL");
    }

    public static void logUserDelAccountConfirm(int usermode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        ALYUtil.log("AUS_DEL_CONFIRM", map);
    }

    public static void logUserDelAccountConfirmAgain(int usermode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        ALYUtil.log("AUS_DEL_CONFIRM_AGAIN", map);
    }

    public static void logUserDelAccountGiveUp(int usermode) {
        Map<String, String> map = new HashMap<>();
        map.put("I", getUserModeString(usermode));
        ALYUtil.log("AUS_DEL_GIVEUP", map);
    }

    /**
     * Sends the time as a single value rather than a map, unlike the register failure event.
     */
    public static void logRegisterSuccess(long requesttime) {
        ALYUtil.log("AUS_REG_S", String.valueOf(requesttime));
    }

    public static void logRegisterFail(long requesttime, String retCode) {
        Map<String, String> map = new HashMap<>();
        map.put("T", String.valueOf(requesttime));
        map.put("R", retCode);
        ALYUtil.log("AUS_REG_F", map);
    }

    /**
     * Maps user-mode ints to codes: 3→"0", 1→"1", 2→"2", 6→"3", 10→"4", 4→"5"; for example
     * logLoginButtonClick(6) sends "3".
     */
    private static String getUserModeString(int usermode) {
        String id = "";
        switch (usermode) {
            case 3:
                id = "0";
                break;
            case 1:
                id = "1";
                break;
            case 2:
                id = "2";
                break;
            case 6:
                id = "3";
                break;
            case 10:
                id = "4";
                break;
            case 4:
                id = "5";
                break;

            default:
                // Any other mode yields an empty string, so the event is still logged but with an
                // empty "I" value.
                id = "";
                break;
        }

        return id;
    }
}
