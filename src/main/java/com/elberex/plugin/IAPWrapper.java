package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * Forwards pay results to Unity. result is 0 for success, 1 for failure and 2 for cancel.
 */
public class IAPWrapper {

	public static void onPayResult(String gameObjectName, int result, String msg) {
		UnityPlayer.UnitySendMessage(gameObjectName, "OnPayResult", result + ";" + msg);
	}
}
