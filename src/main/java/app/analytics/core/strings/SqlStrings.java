package app.analytics.core.strings;

import app.strings.SettingsChecker;

/** SQL pieces for polling and clearing the event table. */
public class SqlStrings {
    public static final String TABLE_NAME = SettingsChecker.EVENT_TABLE;
    public static final String COL_ID = "ID";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";
    public static final String DELETE_FROM = "DELETE FROM ";
    public static final String SELECT_COUNT_FROM = "SELECT COUNT(*) FROM ";
    public static final String LIMIT_CLAUSE = " LIMIT ";
    /** Followed by the current time and the row condition. */
    public static final String SET_SEND_STATE_PREFIX = " set sendState='1',failtime=";
    /** Followed by the current time and "-failtime>...)". */
    public static final String WHERE_FAIL_TIME_PREFIX = " WHERE sendState='1' AND (";
}
