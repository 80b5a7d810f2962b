/*
 * Starts the SDK's server requests and routes their results back to callers. Each request object
 * gets a listener and is started. For the layer, conversion, deeplink and A/B requests, the
 * caller's callback is wrapped in ResultForwarder, which checks the HTTP code, then the "code"
 * inside the body, then hands back either the whole "data" object or one entry's "val". The
 * Firebase, user id and config tasks are kept and reused, and a call is ignored while one is still
 * running; the other requests are rebuilt on every call.
 */
package analysis.net;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.AbTestRequest;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AfConversionRequest;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerRequest;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerRequest;
import com.zaltavik.analysis.basicdata.userdllayer.DeeplinkRequest;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.analysis.constant.SdkConstant;
import app.sdk.internal.event.LogRecordBuilder;
import app.tracking.afid.AfIdSender;
import app.sdk.config.SdkConfigParams;
import app.sdk.firebase.FirebaseIdParams;
import app.sdk.userid.UserIdParams;
import app.tracking.net.LoginRequestListener;
import app.tracking.net.NetworkMonitor;

/**
 * Starts the SDK's network requests and turns their PosterListener results into DataCallback
 * callbacks.
 */
public class DataFacade implements LoginRequestListener {
    UserAdLayerRequest userAdLayerTask;
    SdkConfigParams configTask;
    DeeplinkRequest userDlLayerTask;
    PayUserLayerRequest payUserLayerTask;
    AfConversionRequest conversionTask;
    AfIdSender afIdSender;
    AbTestRequest abTestTask;
    FirebaseIdParams firebaseIdTask;
    UserIdParams userIdTask;

    private GetUerIdListener userIdListener;

    private static final String DATA_KEY = "data";

    private static final String DL_PARAMS_KEY = "DL_PARAMS";
    private static final String AD_USER_LAYER_KEY = "AD_USER_LAYER_OUT_V1";
    private static final String PAY_USER_LAYER_KEY = "PAY_USER_LAYER_OUT_V1";
    private static final String CONVERSION_KEY = "SCTYPE_CAMPAIGN_OUT";

    /**
     * Handles responses whose wanted result is the whole "data" object. The body code must be 200,
     * or onFail reports it; a missing "data" key fails with message 90004. The "data" value is
     * read as text and parsed again, so it must hold a JSON object; a parse error is thrown to
     * ResultForwarder, which reports it as failure 99999.
     */
    private void parseDataResponse(String result, DataCallback listener) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt(SdkConstant.KEY_CODE);
        if (code != 200) {
            listener.onFail(ErrorMessages.getMessage(30001) + " " + ": " + code);
            return;
        }
        if (!jsonObject.has(DATA_KEY)) {
            listener.onFail(ErrorMessages.getMessage(90004));
            return;
        }
        JSONObject dataObject = new JSONObject(jsonObject.getString(DATA_KEY));
        listener.onSuccess(dataObject.toString());

        // Runs after the listener has been called, so the listener sees the data before abData
        // changes. A missing "ab" keeps the old value.
        ConfigHolder.abData = dataObject.optString("ab", ConfigHolder.abData);
    }

    /**
     * The task is created only once, so firebaseAppId counts only on the first call; later calls
     * restart the same object with its first id. A call made while it is still running does
     * nothing.
     */
    public void fetchAppData(String firebaseAppId) {
        if (firebaseIdTask == null || !firebaseIdTask.isRunning()) {
            if (firebaseIdTask == null) {
                firebaseIdTask = new FirebaseIdParams(firebaseAppId);
            }
            firebaseIdTask.setListener(new FirebaseIdCallback(this));
            firebaseIdTask.start();
        }
    }

    /**
     * Dropping the reference does not stop a request already in flight; the next getUserIdData
     * call builds a fresh UserIdParams.
     */
    public void clearUserIdTask() {
        if (userIdTask != null) {
            userIdTask = null;
        }
    }

    public void clearConfigTask() {
        if (configTask != null) {
            configTask = null;
        }
    }

    /**
     * A new AfIdSender is built for each call with the given id, unless the previous one is still
     * running, in which case the new id is dropped without notice.
     */
    public void fetchAfInfo(String afId) {
        if (TextUtils.isEmpty(afId)) {
            AnalysisLogger.warn("afid should not be null");
            return;
        }
        if (afIdSender == null || !afIdSender.isRunning()) {
            afIdSender = new AfIdSender(afId);
            afIdSender.setListener(new AfLogListener(this));
            afIdSender.start();
        }
    }

    public void clearUserIdListener() {
        if (userIdListener != null) {
            userIdListener = null;
        }
    }

    /**
     * Adapts a raw PosterListener result into a DataCallback. With DATA_KEY, the key returns the
     * whole "data" object through parseDataResponse; any other key returns data[key].val through
     * parseNestedValue. Each forwarder belongs to one request, so the result of an older, replaced
     * request still reaches that request's own callback.
     */
    private class ResultForwarder implements PosterListener {
        private DataCallback listener;
        private String key;

        public ResultForwarder(DataCallback listener, String key) {
            this.listener = listener;
            this.key = key;
        }

        @Override
        public void onSuccess(String response, int code) {
            AnalysisLogger.debug(key + " result " + response + " code : " + code);
            try {
                // This code is the HTTP status from the poster; the body carries its own code,
                // which the parse methods check again. Any exception while parsing, such as
                // malformed JSON, ends in onFail with message 99999 rather than escaping to the
                // poster thread.
                if (code != 200) {
                    listener.onFail(ErrorMessages.getMessage(code) + " " + ": " + code);
                    return;
                }
                if (key.equals(DATA_KEY)) {
                    parseDataResponse(response, listener);
                } else {
                    parseNestedValue(response, key, listener);
                }
            } catch (Exception e) {
                listener.onFail(ErrorMessages.getMessage(99999) + " : " + e.getMessage());
            }
        }

        @Override
        public void onFailure(String error,int code) {
            listener.onFail(ErrorMessages.getMessage(code)+" code :"+code+" : "+error);
        }
    }

    /**
     * Example: for key "SCTYPE_CAMPAIGN_OUT" and body
     * {"code":200,"data":{"SCTYPE_CAMPAIGN_OUT":{"val":"x"}}}, the data object and then the entry
     * are parsed, and onSuccess receives "x". A missing entry fails with 90004 and a missing "val"
     * with 99999. This path never touches ConfigHolder.abData.
     */
    private void parseNestedValue(String result, String key, DataCallback listener) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt(SdkConstant.KEY_CODE);
        if (code != 200) {
            listener.onFail(ErrorMessages.getMessage(30001) + " " + ": " + code);
            return;
        }
        if (!jsonObject.has(DATA_KEY)) {
            listener.onFail(ErrorMessages.getMessage(90004));
            return;
        }
        JSONObject dataObject = new JSONObject(jsonObject.getString(DATA_KEY));
        if (!dataObject.has(key)) {
            listener.onFail(ErrorMessages.getMessage(90004));
            return;
        }
        dataObject = new JSONObject(dataObject.getString(key));
        if (!dataObject.has("val")) {
            listener.onFail(ErrorMessages.getMessage(99999));
            return;
        }
        listener.onSuccess(dataObject.getString("val"));
    }


    /**
     * The listener receives the raw poster result, unparsed. Any throwable while creating or
     * starting the task becomes onFailure with code 0.
     */
    public void getUserIdData(PosterListener listener) {
        try {
            if (userIdTask == null || !userIdTask.isRunning()) {
                if (userIdTask == null) {
                    userIdTask = new UserIdParams();
                }
                userIdTask.setListener(listener);
                userIdTask.start();
            }
        } catch (Throwable e) {
            listener.onFailure(e.getMessage(),0);
        }
    }

    /**
     * A null argument is ignored, so the stored listener can only be removed through
     * clearUserIdListener.
     */
    public void setUserIdListener(GetUerIdListener userIdListener) {
        if (userIdListener != null) {
            this.userIdListener = userIdListener;
        }
    }

    /**
     * The raw text must be non-empty and contain "af_status", or the callback fails at once with
     * 90001 or 90002 and nothing is sent. The text is encoded before sending, and on success the
     * callback gets the "val" of the SCTYPE_CAMPAIGN_OUT entry. Each call replaces conversionTask
     * without checking whether the previous request is still running.
     */
    public void getConversionData(String conversionData, DataCallback listener) {
        if (listener == null) {
            AnalysisLogger.warn("AFConversionDataResultListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(conversionData)) {
            AnalysisLogger.warn(ErrorMessages.getMessage(90001));
            listener.onFail(ErrorMessages.getMessage(90001));
            return;
        }
        if (!conversionData.contains("af_status")) {
            AnalysisLogger.warn(ErrorMessages.getMessage(90002));
            listener.onFail(ErrorMessages.getMessage(90002));
            return;
        }
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.debug("orignal conversion data " + conversionData);
        }
        String realData = LogRecordBuilder.encodeValue(conversionData);
        AnalysisLogger.debug("encode conversion data " + realData);
        conversionTask = new AfConversionRequest(realData);
        conversionTask.setListener(new ResultForwarder(listener, CONVERSION_KEY));
        conversionTask.start();
    }

    /**
     * caid is passed through unchecked. The response goes through parseDataResponse, so the
     * callback gets the whole "data" object, and an "ab" value, if present, is saved in
     * ConfigHolder.abData.
     */
    public void getAbTestData(String caid, UserAbTestDataListener listener) {
        if (listener == null) {
            AnalysisLogger.warn("UserAbTestDataListener should not be null");
            return;
        }
        abTestTask = new AbTestRequest(caid);
        abTestTask.setListener(new ResultForwarder(listener, DATA_KEY));
        abTestTask.start();
    }

    /**
     * The listener gets the raw poster result. This facade is registered with NetworkMonitor each
     * time a request actually starts.
     */
    public void fetchConfig(PosterListener listener) {
        if (configTask == null || !configTask.isRunning()) {
            if (configTask == null) {
                configTask = new SdkConfigParams();
            }
            configTask.setListener(listener);
            NetworkMonitor.getInstance().addReporter(this);
            configTask.start();
        }
    }

    /**
     * Builds a new request on every call; the callback receives the "val" of the
     * PAY_USER_LAYER_OUT_V1 entry.
     */
    public void getPayUserLayerData(PayUserLayerDataListener listener) {
        if (listener == null) {
            AnalysisLogger.warn("PayUserLayerDataListener should not be null");
            return;
        }
        payUserLayerTask = new PayUserLayerRequest();
        payUserLayerTask.setListener(new ResultForwarder(listener, PAY_USER_LAYER_KEY));
        payUserLayerTask.start();
    }

    /**
     * Same flow as getPayUserLayerData, reading the AD_USER_LAYER_OUT_V1 entry instead.
     */
    public void getUserAdLayerData(UserAdLayerDataListener listener) {
        if (listener == null) {
            AnalysisLogger.warn("UserAdLayerDataListener should not be null");
            return;
        }
        userAdLayerTask = new UserAdLayerRequest();
        userAdLayerTask.setListener(new ResultForwarder(listener, AD_USER_LAYER_KEY));
        userAdLayerTask.start();
    }

    /**
     * Applies the same checks and encoding as getConversionData, but the callback receives the
     * "val" of the DL_PARAMS entry.
     */
    public void getUserDlLayerData(String conversionData, UserDlLayerDataListener listener) {
        if (listener == null) {
            AnalysisLogger.warn("UserDlLayerDataListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(conversionData)) {
            AnalysisLogger.warn(ErrorMessages.getMessage(90001));
            listener.onFail(ErrorMessages.getMessage(90001));
            return;
        }
        if (!conversionData.contains("af_status")) {
            AnalysisLogger.warn(ErrorMessages.getMessage(90002));
            listener.onFail(ErrorMessages.getMessage(90002));
            return;
        }
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.debug("orignal conversion data " + conversionData);
        }
        String realData = LogRecordBuilder.encodeValue(conversionData);
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.debug("encode conversion data " + realData);
        }
        userDlLayerTask = new DeeplinkRequest(realData);
        userDlLayerTask.setListener(new ResultForwarder(listener, DL_PARAMS_KEY));
        userDlLayerTask.start();
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isAvailable) {
    }
}
