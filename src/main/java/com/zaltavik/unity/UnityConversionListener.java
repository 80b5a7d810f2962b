/*
 * Passes the conversion data, or the error message on failure, to Unity through the shared
 * messageSender under the matching conversion event name. Unity receives it only after the
 * player's send method has been located.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;

class UnityConversionListener implements AFConversionDataResultListener {

    @Override
    public void onSuccess(String conversionData) {
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.afConversionSuccessCallback , conversionData  , "");
    }

    @Override
    public void onFail(String errMsg) {
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.afConversionFailCallback , errMsg  , "");
    }
}
