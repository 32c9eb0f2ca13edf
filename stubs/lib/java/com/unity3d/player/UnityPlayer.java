// Stand-in for the Unity engine's player: keeps the messages sent to the game's scripts.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Messages from Java to the engine's game objects. */
public class UnityPlayer {

    private static final List<String> MESSAGES = new ArrayList<>();

    /** Logs and keeps the message as "obj.method(arg)". */
    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + "(" + arg + ")";
        Log.i("UnityPlayer", message);
        synchronized (MESSAGES) {
            MESSAGES.add(message);
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<String> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }
}
