/*
 * Forwards the ad-user-layer result or error to Unity through messageSender under the matching
 * success or fail event name, after first handing the same text to UPTraceProxy.logUnityMessage.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;

class UnityUserAdLayerListener implements UserAdLayerDataListener {
    @Override
    public void onSuccess( String result ) {

        UPTraceProxy.logUnityMessage(" getUserAdLayer onSuccess " , result);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.userAdLayerSuccessCallback, result , "");

    }

    @Override
    public void onFail( String errMsg ) {

        UPTraceProxy.logUnityMessage(" getUserAdLayer onFail " , errMsg);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.userAdLayerFailCallback, errMsg  , "");

    }

}
