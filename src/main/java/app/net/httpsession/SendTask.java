/*
 * Runs one send pass over the session's queue on the session handler. Each iteration takes the
 * head batch under the write lock and may merge unsent small batches into it. It then builds or
 * resends one slice, posts it with ReportSender, and updates the queue through finishRequest. The
 * pass ends when the queue is empty, or when the network is gone, in which case waitNetwork is set
 * so onNetworkChanged restarts it.
 */
package app.net.httpsession;

import com.zaltavik.analysis.utils.AnalysisLogger;
import app.tracking.report.ReportSender;

class SendTask implements Runnable {
    final HttpSession session;

    SendTask(HttpSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            // Cleared first so scheduleSend can post again once this pass ends.
            this.session.scheduled = false;
            DbRequestListener callback = this.session.requestCallback;
            if (callback != null) {
                // Without network nothing is sent; running stays false and waitNetwork marks the
                // queue for resumption.
                if (!callback.isNetworkAvailable()) {
                    this.session.waitNetwork = true;
                    AnalysisLogger.log("mTryExeHttpSendRequestRun，网络未连接，停止发送，等待网络");
                    return;
                }
            }
            this.session.waitNetwork = false;
            boolean continueLoop = true;
            while (continueLoop) {
                DataBatch request;
                session.lockWrite();
                session.running = true;
                int requestCount = session.items.size();
                AnalysisLogger.log("mTryExeHttpSendRequestRun list size: " + session.items.size());
                int requestIndex = 0;
                if (requestCount > 0) {
                    request = session.items.get(0);
                    AnalysisLogger.log("mTryExeHttpSendRequestRun request: " + request + "，geTryTimes: " + request.getRetryCount());
                    // 合并请求
                    if (request.records != null && request.getRowIndex() == 0 && request.records.size() < 50) {
                        int index = 1;
                        while (index < requestCount && request.records.size() < 50) {
                            DataBatch nextReq = session.items.get(index);
                            if (nextReq.records != null && nextReq.getRowIndex() == 0) {
                                request.records.addAll(nextReq.records);
                                session.items.remove(nextReq);
                                requestCount = session.items.size();
                                // Removal shifts the next batch into the same index, so the index
                                // is not advanced.
                                continue;
                            }
                            index++;
                        }
                    }
                } else {
                    // An empty queue ends the loop and clears running while the write lock is
                    // still held.
                    request = null;
                    continueLoop = false;
                    session.running = false;
                }
                session.unlockWrite();
                if (request == null) {
                    continue;
                }
                if (request.records == null) {
                    continue;
                }
                // A nonzero retry count means the slice already built failed, so it is resent
                // rather than advancing to new rows.
                requestIndex = request.getRetryCount() > 0 ? 1 : 0;
                if (requestIndex == 0 && !request.hasMore()) {
                    session.lockWrite();
                    this.session.items.remove(request);
                    session.unlockWrite();
                } else {
                    String requestData = null;
                    if (requestIndex != 0) {
                        requestData = request.getData();
                    } else {
                        // A null result means the build dropped the records after running out of
                        // memory, so the batch is removed below.
                        requestData = request.buildNextData();
                    }
                    if (requestData == null) {
                        session.lockWrite();
                        this.session.items.remove(request);
                        session.unlockWrite();
                    } else {
                        AnalysisLogger.log("[Request-" + request.requestId + "-P" + request.getPartIndex() + "]第" + (request.getRetryCount() + 1) + "次" + request.getItemCount() + "条发送数据的id列表：" + request.getIdListText());
                        boolean sendResult = false;
                        try {
                            sendResult = ReportSender.sendByPost(requestData);
                            // Counted only when sendByPost returns; an OutOfMemoryError leaves
                            // sendResult false without counting an attempt.
                            request.incrementAttempts();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (sendResult) {
                            AnalysisLogger.log("[Request-" + request.requestId + "-P" + request.getPartIndex() + "]第" + (request.getRetryCount() + 1) + "次发送数据成功");
                            session.finishRequest(request, true);
                        } else {
                            AnalysisLogger.log("[Request-" + request.requestId + "-P" + request.getPartIndex() + "]第" + (request.getRetryCount() + 1) + "次发送数据失败");
                            if (request.canRetry() && !request.isAttemptsExceeded()) {
                                if (this.session.requestCallback != null && !this.session.requestCallback.isNetworkAvailable()) {
                                    AnalysisLogger.log("[Request-" + request.requestId + "-P" + request.getPartIndex() + "]第" + (request.getRetryCount() + 1) + "网络未连接，中断发送");
                                    // Raises the count to at least 1, so the next pass resends
                                    // this slice instead of building past it.
                                    if (request.getRetryCount() == 0) {
                                        request.increaseRetryCount();
                                    }
                                    AnalysisLogger.log("mTryExeHttpSendRequestRun failed request: " + request + "，geTryTimes: " + request.getRetryCount());
                                    this.session.waitNetwork = true;
                                    // Leaves the loop; the code after it clears running, and
                                    // waitNetwork lets a network event restart the pass.
                                    break;
                                } else {
                                    // The loop then picks the same head again and resends its data
                                    // at once.
                                    request.increaseRetryCount();
                                }
                            } else {
                                // Drops the whole batch, including rows not yet sent, and reports
                                // failure to the callback.
                                session.finishRequest(request, false);
                                if (this.session.requestCallback != null && !this.session.requestCallback.isNetworkAvailable()) {
                                    this.session.waitNetwork = true;
                                    break;
                                } else {
                                    AnalysisLogger.log("mTryExeHttpSendRequestRun give up current request，try to send other datas.");
                                }
                            }
                        }
                    }
                }
            }
            session.lockRead();
            this.session.running = false;
            AnalysisLogger.log("HttpSession mTryExeHttpSendRequestRun 执行完成，剩余任务数：" + this.session.items.size());
            session.unlockRead();
        } catch (Throwable th) {
            th.printStackTrace();
            // Any unexpected error clears running so later scheduleSend calls can post again.
            this.session.running = false;
        }
    }
}
