// Stand-in for the Unity engine's player, which is not served: it logs each message that the
// bridge sends to the game's scripts and keeps it, so the host's part can read what was sent.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message as "object.method(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * Only recorded here; Unity would call the named GameObject's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String sent = object + "." + method + "(" + message + ")";
        Log.d("UnityPlayer", "UnitySendMessage " + sent);
        sentMessages.add(sent);
    }
}
