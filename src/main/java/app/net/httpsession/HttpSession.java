/*
 * Queues DataBatch objects in the inherited items list, guarded by the base class's read/write
 * lock, and drives their upload through one SendTask posted on the inherited handler. addData
 * wraps each list in a batch and enqueues it. The running and scheduled flags keep a second task
 * from being posted while one is pending or active. SendTask calls finishRequest after each send,
 * and network callbacks resume sending after SendTask has set waitNetwork.
 */
package app.net.httpsession;

import com.zaltavik.analysis.utils.AnalysisLogger;
import app.tracking.net.LoginRequestListener;
import app.tracking.net.NetworkMonitor;
import db.session.DbSessionBase;

import java.util.List;

public class HttpSession extends DbSessionBase<DataBatch> implements LoginRequestListener {
    /**
     * 请求批号生成器
     */
    private int requestIdCounter;

    /**
     * Set by SendTask when it stops for lack of network; onNetworkChanged clears it and
     * reschedules.
     */
    boolean waitNetwork;

    DbRequestListener requestCallback;

    /**
     * One task instance is posted each time, so SendTask reads and writes this session's shared
     * flags directly.
     */
    private Runnable sendRunnable = new SendTask(this);

    public HttpSession() {
        // Registers for network callbacks, so onNetworkChanged can restart a stalled queue.
        NetworkMonitor.getInstance().addReporter(this);
    }

    /**
     * 获取队列中的请求数
     */
    public int getRequestCount() {
        // Reads the list size without taking the lock, unlike getPendingCount.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }


    public int getPendingCount() {
        lockRead();
        int pendingCount = 0;
        if (items == null) {
            pendingCount = 0;
        } else {
            pendingCount = items.size();
        }
        unlockRead();
        return pendingCount;
    }

    public boolean hasAtLeastTwo() {
        return getPendingCount() >= 2;
    }

    /**
     * On success the retry count is cleared so the next slice starts fresh. The batch stays at the
     * queue head while rows remain, and it is dropped on failure or once fully sent.
     */
    final void finishRequest(DataBatch request, boolean success) {
        AnalysisLogger.log("doFinishAfterHttpPost success：" + success);
        if (success) {
            request.resetRetryCount();
        }
        if (!success || !request.hasMore()) {
            lockWrite();
            this.items.remove(request);
            unlockWrite();
        }
        if (this.requestCallback != null) {
            AnalysisLogger.log("doFinishAfterHttpPost call requestComplete");
            this.requestCallback.onRequestComplete(request, success);
        }
    }


    public void addData(List data) {
        if (data != null && data.size() > 0) {
            DataBatch request = new DataBatch(data);
            enqueue(request);
        }
    }

    private void enqueue(DataBatch request) {
        boolean busy;
        boolean delayed;
        lockWrite();
        this.items.add(request);
        // Ids come from a counter that only rises and is assigned under the write lock; they
        // appear only in log lines.
        request.requestId = ++requestIdCounter;
        busy = running;
        delayed = scheduled;
        unlockWrite();

        AnalysisLogger.log("addRequest size: " + this.items.size());
        // Posts the task after 50 ms only when no send is running or already waiting, so bursts of
        // addData share one pass.
        if (!busy && !delayed) {
            scheduled = true;
            mHandler.postDelayed(sendRunnable, 50);
        }
    }

    public void scheduleSend(int delay) {
        lockRead();
        boolean busy = running;
        boolean delayed = scheduled;
        unlockRead();
        if (!busy && !delayed) {
            scheduled = true;
            mHandler.postDelayed(sendRunnable, delay);
        } else {
            AnalysisLogger.log("doTryAgain 当前任务繁忙，busing：" + busy + "，existDelayTrying " + delayed);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean isWifi) {
        AnalysisLogger.log("ALYHttpSession onNetWorkChanged, connted: " + connected + ",iswifi: " + isWifi + ", waitnetwork: " + this.waitNetwork);
        // Resumes only when a send stopped for lack of network; a connection event otherwise
        // changes nothing.
        if (this.waitNetwork && connected) {
            this.waitNetwork = false;
            scheduleSend(100);
        }
    }

    public void setCallback(DbRequestListener requestCallback) {
        this.requestCallback = requestCallback;
    }
}
