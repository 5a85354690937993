package com.elberex.plugin;

import android.app.Application;

/**
 * Tracks whether one of the app's activities is visible: they call activityResumed and
 * activityPaused, and AlarmReceiver shows a notification only while none is.
 */
public class ElberexApplication extends Application {

	private static boolean activityVisible = false;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
