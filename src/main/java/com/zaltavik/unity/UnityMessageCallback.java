package com.zaltavik.unity;

/** Hands a result back to the Unity game: the callback name, its status and extra data. */
interface UnityMessageCallback {
    void sendCallback(String type, String value, String value2);
}
