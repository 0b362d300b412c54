// Stand-in for the Unity runtime's UnityPlayer, which this project doesn't hold: the current
// activity, and UnitySendMessage printed and kept so that the example and the tests can read it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as "gameObject.method(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * No game object gets the message here, while in Unity it reaches the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        sentMessages.add(line);
    }
}
