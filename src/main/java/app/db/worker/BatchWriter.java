/*
 * Drains the executor's shared queue on the handler thread, opening the writable database on the
 * first run that needs it. Each pass holds the executor's lock only while it removes either the
 * run of insert orders at the head or a single other order. The lock is released before the
 * database is touched. Inserts run in one transaction, and after commit each registered observer
 * of a touched table is notified once. Queries pass a cursor wrapper to their callback, void calls
 * receive the database, and exec, reset and delete orders report success. The loop ends when the
 * queue is empty.
 */
package app.db.worker;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltavik.analysis.utils.AnalysisLogger;

import java.util.ArrayList;
import java.util.List;

import app.db.helper.DbObserver;
import app.db.order.OrderItem;
import app.db.order.OrderType;

class BatchWriter implements Runnable {
    final DbExecutorImpl executor;

    BatchWriter(DbExecutorImpl exec) {
        this.executor = exec;
    }

    @Override
    public void run() {
        // Cleared on entry, so from here until running is set, an enqueue will post another run of
        // this task.
        executor.scheduled = false;
        if (!executor.opened) {
            try {
                executor.database = executor.helper.getWritableDatabase();
                executor.opened = executor.database != null && executor.database.isOpen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If opening failed, the orders stay queued and this run ends. With both flags clear, the
        // next enqueue posts a new attempt.
        if (!executor.opened) {
            return;
        }
        List<OrderItem> batch = new ArrayList<>();
        // While this is set, enqueue only adds to the queue and leaves this loop to pick the order
        // up.
        executor.running = true;
        while (true) {
            boolean hasMore = true;
            batch.clear();
            // The lock is held only while orders are taken off the queue, so database work never
            // blocks enqueue callers.
            executor.readLock.lock();
            OrderItem firstItem = null;
            if (executor.queue.size() > 0) {
                // Consecutive inserts at the head of the queue are written in one transaction.
                firstItem = executor.queue.get(0);
                // For a queue of insert, insert, query, this takes both inserts and stops with
                // firstItem on the query, which stays queued and is handled on the next pass.
                while (firstItem.type == OrderType.ALYDBOrderTypeInsertData) {
                    batch.add(firstItem);
                    executor.queue.remove(firstItem);
                    if (executor.queue.size() > 0) {
                        firstItem = executor.queue.get(0);
                    } else {
                        firstItem = null;
                        break;
                    }
                }
                // Only a non-insert head is removed here and handled alone below; after an insert
                // run, that head waits for the next pass.
                if (batch.size() == 0) {
                    executor.queue.remove(firstItem);
                }
            } else {
                hasMore = false;
            }
            executor.readLock.unlock();
            // Empty queue: running is cleared and the task ends, so the next enqueue posts it
            // again.
            if (!hasMore) {
                executor.running = false;
                return;
            }
            try {
                if (batch.size() > 0) {
                    ArrayList<String> tablesToNotify = null;
                    // Table names are collected only once an observer has been registered, and
                    // each name is kept once.
                    if (executor.mObservers != null) {
                        tablesToNotify = new ArrayList<>();
                    }
                    executor.database.beginTransaction();
                    boolean success = false;
                    try {
                        AnalysisLogger.log("开始插入数据：" + batch.size());
                        for (OrderItem order : batch) {
                            if (!TextUtils.isEmpty(order.sql)) {
                                executor.database.execSQL(order.sql);
                            }

                            if (executor.mObservers != null && !TextUtils.isEmpty(order.table)) {
                                if (tablesToNotify != null && !tablesToNotify.contains(order.table)) {
                                    tablesToNotify.add(order.table);
                                }
                            }
                        }
                        // Observers are notified only after this commit. For example, 30 inserts
                        // into one table give one notification, not 30.
                        executor.database.setTransactionSuccessful();
                        executor.database.endTransaction();
                        success = true;
                        AnalysisLogger.log("完成插入数据：" + batch.size());
                        if (executor.mObservers != null && tablesToNotify.size() > 0) {
                            for (String table : tablesToNotify) {
                                DbObserver observer = executor.mObservers.get(table);
                                if (observer != null) {
                                    observer.onDatabaseInserted(table);
                                }
                            }
                        }
                        AnalysisLogger.log("====数据插入运行完成===");
                    } catch (Throwable e) {
                        // If the commit already ended the transaction, it is not ended again.
                        // Otherwise it ends without being marked successful, which rolls back
                        // every insert in the batch.
                        if (!success) {
                            try {
                                executor.database.endTransaction();
                            } catch (Throwable e2) {

                            }
                        }

                        e.printStackTrace();
                    } finally {
                        batch.clear();
                    }
                    // The batch's orders were removed from the queue before running, so they are
                    // not retried after a failure.
                    continue;
                } else {
                    if (firstItem != null) {
                        // A query with a callback passes the cursor to it through the wrapper, and
                        // this code does not close it afterwards. Without a callback, the cursor
                        // is closed here.
                        if (!TextUtils.isEmpty(firstItem.sql) && firstItem.type == OrderType.ALYDBOrderTypeQueryData) {
                            Cursor cursor = null;
                            try {
                                cursor = executor.database.rawQuery(firstItem.sql, null);
                                CursorWrapper wrapper = new CursorWrapper();
                                wrapper.setCursor(cursor);
                                if (firstItem.callback != null) {
                                    firstItem.callback.onQuery(firstItem, wrapper);
                                } else if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This is also reached when the callback throws an Exception, so
                                // the cursor is closed in that case too.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            continue;
                        }

                        // The callback runs on this thread with the open database and may use it
                        // directly.
                        if (firstItem.type == OrderType.ALYDBOrderTypeExeVoidCall) {
                            if (firstItem.callback != null) {
                                firstItem.callback.onExecute(firstItem, executor.database);
                            }
                            continue;
                        }

                        // Exec, reset and delete orders run alone, outside an explicit
                        // transaction. A failing statement is reported to the callback as false
                        // rather than thrown.
                        if (!TextUtils.isEmpty(firstItem.sql) &&
                                (firstItem.type == OrderType.ALYDBOrderTypeExeSql ||
                                        firstItem.type == OrderType.ALYDBOrderTypeResetSendState ||
                                        firstItem.type == OrderType.ALYDBOrderTypeDeleteData)) {
                            boolean success = false;
                            try {
                                executor.database.execSQL(firstItem.sql);
                                success = true;
                            } catch (Exception e) {

                            }

                            if (firstItem.callback != null) {
                                firstItem.callback.onResult(firstItem, success);
                            }
                        }
                        // Orders of any other type, or with empty SQL, are dropped without a
                        // callback.
                        continue;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
