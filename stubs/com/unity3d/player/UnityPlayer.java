/*
 * Stand-in for Unity's player (the engine that hosts the game's scripts), which is not rebuilt.
 * UnitySendMessage delivers to no scene: it logs each message under the tag "Unity", so that a run
 * shows what reached Unity.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String LOG_TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(LOG_TAG, gameObject + "." + method + "(" + message + ")");
	}
}
