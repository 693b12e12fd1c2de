// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt): UnitySendMessage prints one
// line per message and keeps it, so that the host example and tests can read what reached Unity.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String obj, String method, String msg) {
        String line = "UnitySendMessage " + obj + " " + method + " " + msg;
        messages.add(line);
        System.out.println(line);
    }
}
