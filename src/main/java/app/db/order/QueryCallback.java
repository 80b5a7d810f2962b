package app.db.order;

import android.database.sqlite.SQLiteDatabase;

import app.db.worker.CursorWrapper;

/** Results of a database order, on the database thread. */
public interface QueryCallback {
    /** A query's rows; the callback closes the cursor. */
    void onQuery(OrderItem item, CursorWrapper cursor);

    /** A void call: the callback works on the open database. */
    void onExecute(OrderItem item, SQLiteDatabase database);

    /** Whether a statement ran. */
    void onResult(OrderItem item, boolean success);
}
