/*
 * Reports the outcome of the SDK initialisation started in UPTraceProxy.initTrace back to Unity.
 * On both success and failure, the SDK's message string is passed to logUnityMessage and then sent
 * under the init success or fail event name.
 */
package com.zaltavik.unity;

import com.zaltavik.sdk.ALYAnalysis;

class UnityTasdkInitListener implements ALYAnalysis.TasdkinitializdListener {
    @Override
    public void onSuccess(String errMsg) {
        UPTraceProxy.logUnityMessage(" Tasdk init  onSuccess " , errMsg);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.tasdkInitSuccessCallback, errMsg , "");
    }

    @Override
    public void onFail(String errMsg) {
        UPTraceProxy.logUnityMessage(" Tasdk init  fail " , errMsg);
        UPTraceProxy.messageSender.sendCallback(UPTraceProxy.tasdkInitFailCallback, errMsg , "");
    }
}
