/*
 * Runs against the database after an HTTP batch finishes, removing or resetting that batch's rows.
 * It may then call scheduleQuery to keep sending.
 */
package db.session.gcd;

import android.database.sqlite.SQLiteDatabase;

import app.db.order.OrderItem;
import app.db.order.QueryCallback;
import app.db.worker.CursorWrapper;
import app.net.httpsession.DataBatch;
import com.zaltavik.analysis.utils.AnalysisLogger;

/**
 * success is the finished request's result. True deletes the batch's rows, and false resets them.
 */
class ResetDeleteCallback implements QueryCallback {
    final DbGcdManager manager;
    final DataBatch batch;
    final boolean success;

    ResetDeleteCallback(DbGcdManager manager, DataBatch batch, boolean success) {
        this.manager = manager;
        this.batch = batch;
        this.success = success;
    }

    @Override
    public void onQuery(OrderItem orderItem, CursorWrapper cursorWrapper) {

    }

    @Override
    public void onExecute(OrderItem orderItem, SQLiteDatabase sqLiteDatabase) {
        // A null id text or a null batch skips the table change, but the poll check below still
        // runs.
        String ids = (String) orderItem.obj;
        if (batch != null && ids != null) {
            if (!success) {
                // On failure the id list comes from the batch's remaining ids, not from the order
                // item.
                ids = batch.buildRemainingIds();
            }

            // A single trailing comma is removed. For example, "3,5," becomes "3,5".
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            String condition = " WHERE ID IN (" + ids + ")";
            if (!success) {
                manager.resetEventsInDb(sqLiteDatabase, condition);
            } else {
                manager.deleteEventsInDb(sqLiteDatabase, condition);
            }
        }

        AnalysisLogger.log("requestComplete, 是否需要轮询数据：" + (manager.needPoll ? "YES" : "NO"));
        // Polls again when rows are known to remain and httpSession holds fewer than two batches,
        // or whenever nothing is pending in it at all.
        if ((manager.needPoll && !manager.httpSession.hasAtLeastTwo()) || (manager.httpSession.getPendingCount() == 0)) {
            AnalysisLogger.log("requestComplete, httpSession不是很繁忙，仍然偿试轮询");
            manager.scheduleQuery();
        }

    }

    @Override
    public void onResult(OrderItem orderItem, boolean completed) {
    }
}
