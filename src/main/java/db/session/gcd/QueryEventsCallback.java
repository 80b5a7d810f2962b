/*
 * Bridges a database order to DbGcdManager: onExecute passes the open database to the manager's
 * queryEventsInDb through the stored GcdRunnable, onQuery only closes the cursor, and onResult
 * ignores the outcome.
 */
package db.session.gcd;

import android.database.sqlite.SQLiteDatabase;

import app.db.order.OrderItem;
import app.db.order.QueryCallback;
import app.db.worker.CursorWrapper;

/** Runs the poll of the event table on the database thread. */
class QueryEventsCallback implements QueryCallback {
    final GcdRunnable runnable;

    QueryEventsCallback(GcdRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onQuery(OrderItem item, CursorWrapper cursor) {
        cursor.close();
    }

    @Override
    public void onExecute(OrderItem item, SQLiteDatabase database) {
        runnable.manager.queryEventsInDb(database);
    }

    @Override
    public void onResult(OrderItem item, boolean success) {
    }
}
