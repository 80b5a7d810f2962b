/*
 * Owns the queue of database orders and the background thread that runs them. open must be called
 * first, because it builds the helper, the locks, the queue and a handler on a new thread. enqueue
 * adds an order under the write lock and posts the batch writer after a short delay if none is
 * running or scheduled. The writer reads and changes the package-visible fields directly.
 */
package app.db.worker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.db.config.DbConstants;
import app.db.helper.DatabaseHelper;
import app.db.helper.DbObserver;
import app.db.order.OrderItem;

public class DbExecutorImpl implements DbExecutor {
    boolean running;
    boolean opened;
    Lock readLock;
    List<OrderItem> queue;
    DatabaseHelper helper;
    SQLiteDatabase database;
    boolean scheduled;
    Map<String, DbObserver> mObservers; // 用于监听数据插入
    private Handler mHandler;
    private Runnable batchTask;
    private Lock writeLock;
    private ReadWriteLock mLock;

    {
        // One shared writer instance, so every posted run drains the same queue.
        batchTask = new BatchWriter(this);
    }

    @Override
    public void registerObserver(String table, DbObserver observer) {
        if (table == null || observer == null) return;
        if (mObservers == null) {
            // Created on first registration as a concurrent map, because the writer reads it on
            // its own thread. Registering a table again replaces its observer.
            mObservers = new ConcurrentHashMap<>();
        }
        mObservers.put(table, observer);
    }

    @Override
    public void enqueue(OrderItem order) {
        writeLock.lock();
        // OrderItem keeps identity equality, so this only rejects re-adding the same object.
        if (!queue.contains(order)) {
            queue.add(order);
        }

        // Read and set under the lock, so among racing callers only the first to find both flags
        // clear posts the task.
        boolean s = running, sched = scheduled;
        if (!s && !sched) scheduled = true;
        writeLock.unlock();
        if (s || sched) return;
        mHandler.postDelayed(batchTask, DbConstants.BATCH_DELAY_MS);
    }

    @Override
    public void open(Context context, String name, int version) {
        helper = new DatabaseHelper(context, name, null, version);
        // Fair mode, so waiting enqueue calls and the writer take the lock in arrival order.
        mLock = new ReentrantReadWriteLock(true);
        readLock = mLock.readLock();
        writeLock = mLock.writeLock();

        queue = new ArrayList<>();
        HandlerThread thread = new HandlerThread("channelSDK");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }
}
