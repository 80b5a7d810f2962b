/*
 * Forwards the pay-user-layer result or error to Unity through messageSender under the matching
 * success or fail event name, after first handing the same text to UPTraceProxy.logUnityMessage.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;

class UnityPayUserLayerListener implements PayUserLayerDataListener {


    @Override
    public void onSuccess( String result ) {

        UPTraceProxy.logUnityMessage(" getPayUserLayer onSuccess " , result);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.payUserLayerSuccessCallback, result , "");

    }

    @Override
    public void onFail( String errMsg ) {

        UPTraceProxy.logUnityMessage(" getPayUserLayer onFail " , errMsg);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.payUserLayerFailCallback, errMsg  , "");

    }
}
