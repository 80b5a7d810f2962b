// Stand-in for Unity's player (the engine that hosts a Unity game): the activity it runs in, and
// UnitySendMessage, which here keeps and prints each message instead of handing it to a script.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("[UnitySendMessage] " + line);
    }

    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(messages);
    }
}
