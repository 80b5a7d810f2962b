/*
 * Handles the reply to the user id request. A reply whose success flag is true and that carries a
 * data field is broadcast to this app and recorded as the new user id. Any other reply, parse
 * error or transport failure sets an empty id with a reason. Both paths first clear the pending
 * user id task on the controller's data facade.
 */
package app.analysis.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import org.json.JSONObject;

import analysis.net.PosterListener;
import app.strings.SettingsChecker;

class UserIdRequestListener implements PosterListener {
    final AnalysisController.UserIdCallback userIdCallback;

    UserIdRequestListener(final AnalysisController.UserIdCallback userIdCallback) {
        this.userIdCallback = userIdCallback;
    }

    @Override
    public void onSuccess(final String msg, final int code) {
        if(ALYSDKConstant.DEBUG){
            AnalysisLogger.log("UserId onHttpRequestCompleted: " + msg);
        }
        // The pending task is cleared before parsing, so a malformed body still releases it.
        userIdCallback.controller.dataFacade.clearUserIdTask();
        // An empty body returns here without calling setUserId, so no id or error is recorded.
        if (!TextUtils.isEmpty(msg)) {
            try {
                final JSONObject json = new JSONObject(msg);
                // getBoolean and getString throw when the key is missing or the wrong type, which
                // lands in the catch below.
                if (json.getBoolean(SettingsChecker.KEY_SUCCESS)) {
                    final String userId = json.getString(SettingsChecker.KEY_DATA);
                    Context context = AnalysisController.getInstance().getContext();
                    // setPackage limits the broadcast to receivers inside this same app.
                    context.sendBroadcast(
                            new Intent(SettingsChecker.ACTION_USER_ID_UPDATED)
                                    .setPackage(context.getPackageName())
                                    .putExtra(SettingsChecker.EXTRA_USER_ID, userId));
                    // The referrer is saved only the first time; once stored, later successes
                    // leave it as is.
                    if(!PrefsHelper.isReferrerStored()){
                        PrefsHelper.saveReferrer(context);
                    }
                    // The body's own code field, not the HTTP code argument, sets the stored
                    // status. For example, 200 stores "1", and 404 or a missing-but-parsable other
                    // value stores "0".
                    int status = json.getInt(SettingsChecker.KEY_CODE);
                    String statusStr ="";
                    if(status == 200){
                        statusStr = "1";
                    }else{
                        statusStr = "0";
                    }
                    PrefsHelper.putString(SettingsChecker.PREF_KEY_STATUS,statusStr);
                    AnalyticsApi.logEventWithValue(SettingsChecker.EVENT_USER_ID,SettingsChecker.EVENT_VALUE_SUCCESS);
                    AnalysisController.getInstance().setUserId(userId, "");
                    // finishSuccess runs only on this path, after the new id has been set.
                    userIdCallback.finishSuccess();
                }else{
                    AnalysisController.getInstance().setUserId( "", "json has error");
                    AnalyticsApi.logEventWithValue(SettingsChecker.EVENT_USER_ID,SettingsChecker.EVENT_VALUE_ERROR);
                }
            } catch (Exception e) {
                // A throw from any earlier step, including the broadcast or prefs calls, also ends
                // here and overwrites the id with an empty one.
                AnalysisController.getInstance().setUserId( "", "json has error : " + e.getMessage());
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onFailure(final String errMsg, final int code) {
        userIdCallback.controller.dataFacade.clearUserIdTask();
        if(ALYSDKConstant.DEBUG){
            AnalysisLogger.log("UserId onHttpRequestFail: " + errMsg);
        }
        // errMsg is passed as the failure reason, and the HTTP code is ignored.
        AnalysisController.getInstance().setUserId( "", errMsg);


    }
}
