/*
 * Forwards the DL data request's result, or its error message, to Unity through the shared
 * messageSender under the matching success or fail event name.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;

class UnityDlLayerListener implements UserDlLayerDataListener {

    @Override
    public void onSuccess(String result) {
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.userDlSuccessCallback, result  , "");
    }

    @Override
    public void onFail(String errMsg) {
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.userDlFailCallback, errMsg  , "");
    }

}
