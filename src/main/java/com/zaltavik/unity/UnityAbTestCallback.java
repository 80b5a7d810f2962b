/*
 * Relays the result of the parameterised A/B test request to Unity through the shared
 * messageSender, sending the result or error message under the A/B test success or fail event
 * name.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;

class UnityAbTestCallback implements UserAbTestDataListener {
    @Override
    public void onSuccess( String result ) {

        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.abTestSuccessCallback, result , "");

    }

    @Override
    public void onFail( String errMsg ) {

        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.abTestFailCallback, errMsg  , "");

    }
}
