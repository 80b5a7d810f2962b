/*
 * Relays the outcome of the parameterless A/B test request to Unity through the shared
 * messageSender, using the same success and fail event names as UnityAbTestCallback.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;

class UnityAbTestListener implements UserAbTestDataListener {
    @Override
    public void onSuccess( String result ) {

        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.abTestSuccessCallback, result , "");

    }

    @Override
    public void onFail( String errMsg ) {

        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.abTestFailCallback, errMsg  , "");
        
    }
}
