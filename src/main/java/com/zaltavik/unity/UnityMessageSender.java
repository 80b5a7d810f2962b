/*
 * Delivers a callback to Unity by building a JSON object with the event name under
 * SettingsChecker.eventKey and the value under statusKey. It then invokes the player's reflected
 * send method with the GameObject and callback names stored in UPTraceProxy.
 */
package com.zaltavik.unity;

import app.strings.SettingsChecker;

import org.json.JSONObject;

class UnityMessageSender implements UnityMessageCallback {


    @Override
    public void sendCallback(String type, String value, String value2) {

        java.lang.reflect.Method sendMessage = UPTraceProxy.sendMessageMethod;
        // The message is dropped while the send method is still null, and any failure during
        // invocation is only printed.
        if (sendMessage != null) {
            try {

                JSONObject object = new JSONObject();
                object.put(SettingsChecker.eventKey, type);
                object.put(SettingsChecker.statusKey, value);
                String output = object.toString();

                sendMessage.invoke(UPTraceProxy.unityPlayer, UPTraceProxy.unityGameObjectName, UPTraceProxy.unityCallbackMethod, output);

                UPTraceProxy.logUnityMessage(output, SettingsChecker.logTag);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

}
