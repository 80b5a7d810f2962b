package analysis.net;

import com.zaltavik.analysis.utils.AnalysisLogger;

/**
 * Only logs the result text and code of each request.
 */
class AfLogListener implements PosterListener {
    final DataFacade dataFacade;

    AfLogListener(DataFacade dataFacade) {
        this.dataFacade = dataFacade;
    }

    @Override
    public void onSuccess(String s, int i) {
        AnalysisLogger.log("mAlySendAFId  success result " + s + " code : " + i);
    }

    @Override
    public void onFailure(String s, int i) {
        AnalysisLogger.log("mAlySendAFId  fail result " + s + " code : " + i);
    }
}
