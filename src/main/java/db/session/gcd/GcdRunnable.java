package db.session.gcd;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;

/**
 * Drains queued TimedRequests on the handler thread and issues one database query for each request
 * that is not too close to the last one.
 */
class GcdRunnable implements Runnable {
    final DbGcdManager outer;

    GcdRunnable(DbGcdManager dbGcdManager) {
        outer = dbGcdManager;
    }

    @Override
    public void run() {
        boolean running = false;
        outer.lockRead();
        // running stays true until the queue is seen empty, so scheduleQuery meanwhile only adds
        // to items without posting again.
        outer.scheduled = false;
        running = true;
        outer.running = running;
        outer.unlockRead();
        boolean proceed;
        if (outer.sessionProvider != null && !outer.userIdReady) {
            // Once resumeWhenReady is set, hasUserId is not asked again until resumePending clears
            // the flag and reschedules.
            if (!outer.resumeWhenReady) {
                outer.userIdReady = outer.sessionProvider.hasUserId();
            }

            if (!outer.userIdReady) {
                outer.resumeWhenReady = true;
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
            outer.lockRead();
            if (outer.items.size() > 0) {
                request = outer.items.remove(0);
            } else {
                proceed = false;
            }
            outer.unlockRead();

            if (request != null) {
                // A request stamped within 20 ms of the last query is discarded. For example, 1010
                // after a query at 1000 is skipped.
                if (outer.lastQueryTime > 0L && request.timestamp > 0L) {
                    long timeGap = request.timestamp - outer.lastQueryTime;
                    if (Math.abs(timeGap) < 20L) {
                        AnalysisLogger.log("tryExeQueryRequest, 两次请求的间隔时间太短, dxtime: " + timeGap);
                        continue;
                    }
                }

                if (outer.sessionProvider != null) {
                    // The time is recorded before the query is issued, so later requests are
                    // measured against this query.
                    outer.lastQueryTime = System.currentTimeMillis();
                    outer.sessionProvider.query(new QueryEventsCallback(this), null);
                } else {
                    if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                        AnalysisLogger.log("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                    }
                }
            }
        }
        outer.lockRead();
        running = false;
        outer.running = running;
        outer.unlockRead();
    }
}
