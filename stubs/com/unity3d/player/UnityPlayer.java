/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which the Unity player hands in
 * at run time: UnitySendMessage writes what it is sent to Logcat under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
