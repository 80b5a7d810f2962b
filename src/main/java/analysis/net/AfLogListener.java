/*
 * Logs each request's result with its text and code, and on success caches the AF id found in the
 * sender's parameters under the AF id cache key.
 */
package analysis.net;

import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import app.strings.SettingsChecker;
import app.tracking.afid.AfIdSender;

/**
 * Logs the result text and code of each request; a success caches the AF id it carried.
 */
class AfLogListener implements PosterListener {
    final DataFacade dataFacade;

    AfLogListener(DataFacade dataFacade) {
        this.dataFacade = dataFacade;
    }

    @Override
    public void onSuccess(String response, int code) {
        AnalysisLogger.log("mAlySendAFId  success result " + response + " code : " + code);
        // The id is read from the sender's parameter map when the callback runs; if it is missing,
        // the cache is left unchanged.
        String afId = dataFacade.afIdSender.params.get(AfIdSender.AF_ID_PARAM);
        if (afId != null) {
            PrefsHelper.putString(SettingsChecker.AF_ID_CACHE_KEY, afId);
        }
    }

    @Override
    public void onFailure(String response, int code) {
        AnalysisLogger.log("mAlySendAFId  fail result " + response + " code : " + code);
    }
}
