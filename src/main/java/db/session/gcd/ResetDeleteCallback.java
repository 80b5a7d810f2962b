package db.session.gcd;

import android.database.sqlite.SQLiteDatabase;

import app.db.order.OrderItem;
import app.db.order.QueryCallback;
import app.db.worker.CursorWrapper;
import app.net.httpsession.DataBatch;
import com.zaltavik.analysis.utils.AnalysisLogger;

/**
 * reset carries the finished request's success flag. True deletes the batch's rows, and false
 * resets them.
 */
class ResetDeleteCallback implements QueryCallback {
    final DbGcdManager outer;
    final DataBatch batch;
    final boolean reset;

    ResetDeleteCallback(DbGcdManager dbGcdManager, DataBatch dataBatch, boolean isReset) {
        outer = dbGcdManager;
        batch = dataBatch;
        reset = isReset;
    }

    @Override
    public void onQuery(OrderItem orderItem, CursorWrapper cursorWrapper) {

    }

    @Override
    public void onExecute(OrderItem orderItem, SQLiteDatabase sqLiteDatabase) {
        DataBatch dataBatch = batch;
        String ids = (String) orderItem.obj;
        if (dataBatch != null && ids != null) {
            if (!reset) {
                ids = dataBatch.buildRemainingIds();
            }

            // Trims a trailing comma so that "1,2," becomes "1,2" inside IN (...).
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            String condition = " WHERE ID IN (" + ids + ")";
            if (!reset) {
                outer.resetEventsInDb(sqLiteDatabase, condition);
            } else {
                outer.deleteEventsInDb(sqLiteDatabase, condition);
            }
        }

        AnalysisLogger.log("requestComplete, 是否需要轮询数据：" + (outer.needPoll ? "YES" : "NO"));
        // Poll again when more data was waiting and the session is idle, or when no requests are
        // pending at all.
        if ((outer.needPoll && !outer.httpSession.hasAtLeastTwo()) || (outer.httpSession.getPendingCount() == 0)) {
            AnalysisLogger.log("requestComplete, httpSession不是很繁忙，仍然偿试轮询");
            outer.scheduleQuery();
        }

    }

    @Override
    public void onResult(OrderItem orderItem, boolean completed) {
    }
}
