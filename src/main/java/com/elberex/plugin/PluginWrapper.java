package com.elberex.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {

	/**
	 * Queues the task on the main thread, whichever thread (Unity's, for the game's scripts)
	 * calls.
	 */
	public static void runOnMainThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
