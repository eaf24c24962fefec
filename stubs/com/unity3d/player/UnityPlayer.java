// Stands in for the Unity player (com.unity3d.player.UnityPlayer): UnitySendMessage keeps every
// message sent to the engine, in order, for the host to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Messages sent so far, in order, each as {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] { gameObject, method, message });
    }
}
