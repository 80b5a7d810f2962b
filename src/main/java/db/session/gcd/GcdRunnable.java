/*
 * Runs on the manager's handler thread to drain queued query requests. It first marks the manager
 * running, then holds back until the provider reports a user id. It then removes requests one at a
 * time and asks the provider to run a query for each. Finally it clears running, so the next
 * scheduleQuery posts it again.
 */
package db.session.gcd;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;

class GcdRunnable implements Runnable {
    final DbGcdManager manager;

    GcdRunnable(DbGcdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        boolean running = false;
        // Clearing scheduled and setting running together lets scheduleQuery see that a drain is
        // under way instead of posting a second one.
        manager.lockRead();
        manager.scheduled = false;
        running = true;
        manager.running = running;
        manager.unlockRead();
        boolean proceed;
        // While resumeWhenReady is set, hasUserId is not asked again. The run stops with the queue
        // left intact until resumePending clears the flag and schedules anew.
        if (manager.sessionProvider != null && !manager.userIdReady) {
            if (!manager.resumeWhenReady) {
                manager.userIdReady = manager.sessionProvider.hasUserId();
            }

            if (!manager.userIdReady) {
                manager.resumeWhenReady = true;
                proceed = false;
                if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                    AnalysisLogger.log("tryExeQueryRequest, userid，未获取");
                }
            } else {
                proceed = running;
            }
        } else {
            proceed = running;
        }

        while (proceed) {
            TimedRequest request = null;
            manager.lockRead();
            // An empty queue ends the loop.
            if (manager.items.size() > 0) {
                request = manager.items.remove(0);
            } else {
                proceed = false;
            }
            manager.unlockRead();

            if (request != null) {
                // A request made within 20 ms of the last query is discarded. For example, a last
                // query at 1000 and a request at 1015 give a gap of 15, so that request is
                // skipped.
                if (manager.lastQueryTime > 0L && request.timestamp > 0L) {
                    long timeGap = request.timestamp - manager.lastQueryTime;
                    if (Math.abs(timeGap) < 20L) {
                        AnalysisLogger.log("tryExeQueryRequest, 两次请求的间隔时间太短, dxtime: " + timeGap);
                        continue;
                    }
                }

                if (manager.sessionProvider != null) {
                    manager.lastQueryTime = System.currentTimeMillis();
                    manager.sessionProvider.query(new QueryEventsCallback(this), null);
                } else {
                    if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                        AnalysisLogger.log("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                    }
                }
            }
        }
        // Cleared last, so requests added after the queue emptied but before this point are only
        // drained by a later schedule.
        manager.lockRead();
        running = false;
        manager.running = running;
        manager.unlockRead();
    }
}
