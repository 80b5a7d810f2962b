/*
 * A PosterListener that reacts to a request's outcome only by logging, writing the result string
 * and status code on success or on failure; the facade given to the constructor is stored but not
 * read here.
 */
package analysis.net;

import com.zaltavik.analysis.utils.AnalysisLogger;

//发送FirebaseID

class FirebaseIdCallback implements PosterListener {
    final DataFacade facade;

    FirebaseIdCallback(DataFacade facade) {
        this.facade = facade;
    }

    @Override
    public void onSuccess(String result, int code) {
        AnalysisLogger.log("mSendFirebaseId  success result " + result + " code : " + code);
    }

    @Override
    public void onFailure(String result, int code) {
        AnalysisLogger.log("mSendFirebaseId  fail result " + result + " code : " + code);
    }
}
