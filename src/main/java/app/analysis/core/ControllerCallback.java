/*
 * Both outcomes clear the data facade's config task. Only a success passes the body to the
 * singleton controller to be parsed into the config map, and a failure keeps the old config.
 */
package app.analysis.core;

import analysis.net.PosterListener;

/**
 * 控制器回调
 */
final class ControllerCallback implements PosterListener {
    final AnalysisController controller;

    ControllerCallback(AnalysisController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(String resultData, int code) {
        this.controller.dataFacade.clearConfigTask();
        AnalysisController.getInstance().handleConfigResponse(resultData);
    }

    @Override
    public void onFailure(String resultData, int code) {
        this.controller.dataFacade.clearConfigTask();
    }
}
