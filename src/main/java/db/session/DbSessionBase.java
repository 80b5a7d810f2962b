/*
 * Base for a background session. Each instance starts its own HandlerThread for posted work and
 * pairs it with a fair read/write lock. Subclasses hold that lock while touching the shared
 * running and scheduled flags and the items queue.
 */
package db.session;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbSessionBase<T> {

    /**
     * Fair mode hands the lock to the longest-waiting thread, so writers are not starved by
     * repeated readers.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock(true);
    private Lock readLock = mLock.readLock();
    private Lock writeLock = mLock.writeLock();


    public boolean running;
    public boolean scheduled;
    public List<T> items = new ArrayList<T>();
    protected Handler mHandler;

    public DbSessionBase() {
        HandlerThread thread = new HandlerThread("alydbsession");
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
    }

    public void unlockWrite() {
        writeLock.unlock();
    }

    public void lockRead() {
        readLock.lock();
    }

    public void unlockRead() {
        readLock.unlock();
    }

    public void lockWrite() {
        writeLock.lock();
    }

}
