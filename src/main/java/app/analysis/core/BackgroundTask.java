/*
 * Runs TaskRunner's pending work with the controller's context; initSdk starts it on its own
 * thread.
 */
package app.analysis.core;

import com.zaltavik.analysis.utils.TaskRunner;

class BackgroundTask implements Runnable {
    final AnalysisController controller;

    BackgroundTask(AnalysisController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        TaskRunner.runPending(controller.mContext);
    }
}
