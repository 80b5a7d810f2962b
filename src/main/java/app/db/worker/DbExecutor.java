package app.db.worker;

import android.content.Context;

import app.db.helper.DbObserver;
import app.db.order.OrderItem;

/** Runs database orders one after another on its own thread. */
public interface DbExecutor {
    void open(Context context, String name, int version);

    void registerObserver(String table, DbObserver observer);

    void enqueue(OrderItem order);
}
