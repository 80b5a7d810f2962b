/*
 * Drives the cycle of reading stored events from SQLite, sending them through HttpSession and
 * cleaning up afterwards. scheduleQuery queues a timestamped request and posts GcdRunnable on the
 * handler thread, which drains the queue and asks the session provider to run a query.
 * queryEventsInDb purges and trims the table, selects up to 200 eligible rows and marks them
 * sendState 2. It then passes them to httpSession. When a request finishes, onRequestComplete
 * routes the batch to ResetDeleteCallback, which deletes or resets those rows and may schedule the
 * next query.
 */
package db.session.gcd;

import android.database.sqlite.SQLiteDatabase;

import app.db.worker.CursorWrapper;
import app.analytics.core.session.DbSessionProvider;
import app.analytics.core.session.GcdControl;
import db.session.DbSessionBase;
import app.net.httpsession.DataBatch;
import app.net.httpsession.DbRequestListener;
import app.net.httpsession.HttpSession;
import app.analytics.core.strings.SqlStrings;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbGcdManager extends DbSessionBase<TimedRequest> implements GcdControl, DbRequestListener {

    /**
     * Registered with this manager as its listener, so finished requests come back through
     * onRequestComplete.
     */
    HttpSession httpSession;
    DbSessionProvider sessionProvider;
    /**
     * Set by GcdRunnable each time it issues a query, and used to drop requests that arrive within
     * 20 ms of it.
     */
    long lastQueryTime;
    /**
     * Counts passes of queryEventsInDb that got past the null check. It starts at 0, so the first
     * pass both purges and trims.
     */
    private int queryCount;
    /**
     * Once true, it is never rechecked, and GcdRunnable stops asking the provider for a user id.
     */
    boolean userIdReady;
    /**
     * Set when GcdRunnable found no user id. Queued requests then wait until resumePending clears
     * it.
     */
    boolean resumeWhenReady;
    /**
     * True while eligible rows remain after a send. ResetDeleteCallback reads it to decide whether
     * to poll again.
     */
    boolean needPoll;

    private Runnable gcdRunnable = new GcdRunnable(this);

    public DbGcdManager() {
        httpSession = new HttpSession();
        httpSession.setCallback(this);
    }

    @Override
    public void scheduleQuery() {
        // More than 16 requests already held by httpSession means nothing is queued at all.
        if (httpSession != null && httpSession.getRequestCount() > 16) {
            return;
        }

        boolean wasRunning;
        boolean wasScheduled;
        // The request is always queued, but only a caller that finds the runnable neither running
        // nor scheduled posts it. Deciding this under the write lock keeps two callers from both
        // posting; later requests are drained by the loop already under way.
        lockWrite();
        wasRunning = running;
        wasScheduled = scheduled;
        items.add(TimedRequest.now());
        if (!wasRunning && !wasScheduled) scheduled = true;
        unlockWrite();
        if (!wasRunning && !wasScheduled) {
            mHandler.postDelayed(gcdRunnable, 10L);
        }
    }

    @Override
    public void resumePending() {
        // Only acts if GcdRunnable earlier stopped for lack of a user id, so a second call does
        // nothing.
        if (resumeWhenReady) {
            resumeWhenReady = false;
            scheduleQuery();
        }
    }


    final void resetEventsInDb(SQLiteDatabase sqLiteDatabase, String condition) {
        AnalysisLogger.log("doResetEventInDBGcd， 更新条件: " + condition);
        // A null condition or one under 3 characters returns without touching the table, so an
        // empty condition never updates every row.
        if(condition == null || condition.length() < 3){
            return;
        }
        long now = System.currentTimeMillis();
        // The current time is concatenated between the SqlStrings prefix and the caller's
        // condition, so the condition must start with its own leading space and WHERE.
        String sql = "UPDATE  " + SqlStrings.TABLE_NAME + SqlStrings.SET_SEND_STATE_PREFIX + now + condition;

        sqLiteDatabase.execSQL(sql);
        AnalysisLogger.log("doResetEventInDBGcd, 更新 sendState = 1 完成" );
    }

    final void deleteEventsInDb(SQLiteDatabase sqLiteDatabase, String sql) {
        AnalysisLogger.log("doDeleteEventInDBGcd， 删除条件：" + sql);
        // Unlike resetEventsInDb there is no length check, and the condition is appended as given.
        sql = SqlStrings.DELETE_FROM + SqlStrings.TABLE_NAME + sql;
        sqLiteDatabase.execSQL(sql);
        AnalysisLogger.log("doDeleteEventInDBGcd, 删除 完成" );
    }

    /**
     * 查询发送数据
     *
     * @param db
     */
    void queryEventsInDb(SQLiteDatabase db) {
        // A null database returns before queryCount moves, so the 5- and 10-pass cycles are not
        // advanced.
        if (db == null) {
            return;
        }
        AnalysisLogger.log("doQueryEventInDBThread callback");
        boolean output;
        int totalCount = 0;
        // Trimming and the extra logging happen on every tenth pass (queryCount 0, 10, 20, …).
        if (queryCount % 10 == 0) {
            output = true;
        } else {
            output = false;
        }

        // Every fifth pass (0, 5, 10, …) first drops rows whose extra_int is above 16.
        if (queryCount % 5 == 0) {
            // 删除多余的数据
            String statement = SqlStrings.DELETE_FROM + SqlStrings.TABLE_NAME + " WHERE extra_int > 16";
            db.execSQL(statement);
            AnalysisLogger.log("doQueryEventInDBGcd, 删除数据，delSql: " + statement);
        }

        String sql;
        long successTime = System.currentTimeMillis();
        // Rows count as sendable only if their failtime is more than 20 seconds old. For example,
        // a row that failed 15 s ago is skipped this pass. The closing parenthesis closes a group
        // that the SqlStrings prefix opens.
        String condAfter = SqlStrings.WHERE_FAIL_TIME_PREFIX + successTime + "-failtime>20*1000)";
        sql = SqlStrings.SELECT_COUNT_FROM + SqlStrings.TABLE_NAME + condAfter;

        CursorWrapper cursor = new CursorWrapper();
        cursor.setCursor(db.rawQuery(sql, null));
        if (cursor.hasNext()) {
            cursor.moveToFirst();
            totalCount = cursor.getIntAtOrDefault(0, 0);
            AnalysisLogger.log("doQueryEventInDBGcd, 当前表中总可发送的数据: " + totalCount);
        } else {
            AnalysisLogger.log("doQueryEventInDBGcd, 检查统计表当前可发送的数据总量失败: " + sql);
        }

        cursor.close();

        // Incremented after the output and purge decisions, so they used this pass's value.
        queryCount++;
        // Example: 6250 eligible rows deletes 250, taken lowest level first and then oldest date
        // first.
        if (output && totalCount > 6000) {
            int delCount = totalCount - 6000;
            AnalysisLogger.log("doQueryEventInDBGcd, 准备删除 " + delCount + " 条数据");
            String deleteCond = condAfter + " ORDER  BY level ASC, date ASC LIMIT " + delCount + " OFFSET 0 ";
            sql = "SELECT id FROM " + SqlStrings.TABLE_NAME + deleteCond;
            sql = SqlStrings.DELETE_FROM + SqlStrings.TABLE_NAME + " WHERE ID in (" + sql + ")";
            db.execSQL(sql);
            AnalysisLogger.log("doQueryEventInDBGcd, 删除数据，delSql: " + sql);

            // This recount has no condAfter, so totalCount now covers the whole table, including
            // rows that cannot be sent yet.
            sql = SqlStrings.SELECT_COUNT_FROM + SqlStrings.TABLE_NAME;
            cursor = new CursorWrapper();
            cursor.setCursor(db.rawQuery(sql, null));
            if (cursor.hasNext()) {
                cursor.moveToFirst();
                totalCount = cursor.getIntAtOrDefault(0, 0);
                cursor.close();
                AnalysisLogger.log("doQueryEventInDBGcd, 删除后，剩余数: " + totalCount);
            } else {
                AnalysisLogger.log("doQueryEventInDBGcd, 执行删除后查询语句失败: " + sql);
            }
        }


        // With nothing eligible, nothing is sent and needPoll keeps its previous value.
        if (totalCount > 0) {
            if (output) {
                AnalysisLogger.log("doQueryEventInDBGcd, 当前表中有数据: " + totalCount);
            }
            // At most 200 rows are sent per pass.
            condAfter += (SqlStrings.LIMIT_CLAUSE + "200  OFFSET 0 ");//取多少条数据发送
            sql = "SELECT ID,key,value FROM " + SqlStrings.TABLE_NAME + condAfter;

            cursor = new CursorWrapper();
            cursor.setCursor(db.rawQuery(sql, null));
            if (cursor.hasNext()) {
                cursor.moveToFirst();
                List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                cursor.moveToFirst();
                StringBuilder strBuilder = new StringBuilder();
                // Collects the ids as " ( 4,7, " and later drops the final comma. For example, ids
                // 4 and 7 give " ( 4,7 ) ".
                strBuilder.append(" ( ");
                while (true) {
                    if (cursor.hasNext()) {
                        final Map<String, Object> event = new HashMap<String, Object>();
                        event.put(SqlStrings.COL_ID, cursor.getIntColumnOrNegOne(SqlStrings.COL_ID));
                        event.put(SqlStrings.COL_KEY, cursor.getStringColumn(SqlStrings.COL_KEY));
                        event.put(SqlStrings.COL_VALUE, cursor.getStringColumn(SqlStrings.COL_VALUE));
                        items.add(event);
                        strBuilder.append(cursor.getIntColumnOrNegOne(SqlStrings.COL_ID)).append(",");
                        cursor.moveToNext();
                    } else {
                        break;
                    }
                }

                cursor.close();
                if (items.size() > 0) {
                    strBuilder.deleteCharAt(strBuilder.length() - 1);
                    strBuilder.append(" ) ");
                    AnalysisLogger.log("doQueryEventInDBGcd, 当前表中有数据: " + items.size());
                    String onlyIdClause = strBuilder.toString();
                    AnalysisLogger.log("doQueryEventInDBGcd, 更新条件：" + onlyIdClause);
                    sql = "UPDATE " + SqlStrings.TABLE_NAME + " set sendState='2' WHERE ID IN "
                            + onlyIdClause;
                    // The selected rows are marked sendState 2 before the batch is handed to
                    // httpSession.
                    db.execSQL(sql);

                    AnalysisLogger.log("doQueryEventInDBGcd, 更新 sendState = 2 成功" );

                    // Leaves the count still waiting. For example, 450 eligible minus 200 sent
                    // leaves 250, so needPoll becomes true.
                    totalCount -= items.size();
                    httpSession.addData(items);
                } else {
                    if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                        AnalysisLogger.log("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                    }
                }
                AnalysisLogger.log("doQueryEventInDBGcd, 第 " + queryCount + " 次执行查询完毕.");

                if (totalCount > 0) {
                    needPoll = true;
                    // A follow-up poll is posted only while httpSession does not already hold at
                    // least two batches and the network is up; otherwise the next poll has to come
                    // from a request completing.
                    if (!httpSession.hasAtLeastTwo()) {
                        if (sessionProvider.isNetworkAvailable()) {
                            mHandler.postDelayed(new RequestCallback(this), 10L);
                        } else {
                            if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                                AnalysisLogger.log("网络未连接，放弃本次数据库轮循");
                            }
                        }
                    }
                } else {
                    needPoll = false;
                }
            }
        }

    }

    @Override
    public boolean isNetworkAvailable() {
        return sessionProvider.isNetworkAvailable();
    }

    @Override
    public void onRequestComplete(DataBatch batch, boolean success) {
        AnalysisLogger.log("requestComplete, [Request-" + batch.requestId + "-P" + batch.getPartIndex() + "] 等待异步执行, success: " + success);
        // Without a provider the completion is dropped, and the rows keep whatever send state they
        // had.
        if (sessionProvider != null) {
            // The batch's id list text goes with the query.
            sessionProvider.query(new ResetDeleteCallback(this, batch, success), batch.getIdListText());
        }
    }

    @Override
    public void setSessionProvider(DbSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

}
