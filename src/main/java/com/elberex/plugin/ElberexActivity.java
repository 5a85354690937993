/*
 * Makes the Unity activity a hub for plugins. Static lists hold listeners that other classes add.
 * Every activity result goes to each result listener after Unity's own handling. Destruction
 * notifies each destroy listener before both lists are emptied. Resume and pause also report the
 * activity's visibility to ElberexApplication.
 */
package com.elberex.plugin;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. Plugins such as IAPGooglePay find addOnActivityResultListener and
 * addOnActivityDestroyListener on it by reflection and invoke them with no instance.
 */
public class ElberexActivity extends UnityPlayerActivity {
	/**
	 * The lists are static, so listeners can be added without an activity instance and are shared
	 * by every instance of this activity.
	 */
	private static List<PreferenceManager.OnActivityResultListener> resultListeners = new ArrayList<PreferenceManager.OnActivityResultListener>();
	private static List<PreferenceManager.OnActivityDestroyListener> destroyListeners = new ArrayList<PreferenceManager.OnActivityDestroyListener>();

	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		resultListeners.add(listener);
	}

	public static void addOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
		destroyListeners.add(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Listeners run in the order they were added, and each one sees every request code, so
		// each must ignore codes that are not its own.
		for (PreferenceManager.OnActivityResultListener listener : resultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		for (PreferenceManager.OnActivityDestroyListener listener : destroyListeners) {
			listener.onActivityDestroy();
		}
		// the listeners were registered with this activity and go with it
		resultListeners.clear();
		destroyListeners.clear();
		// Listeners are notified and the lists cleared before Unity's own teardown runs.
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set only after super.onResume returns, and cleared the same way in onPause
		// below.
		ElberexApplication.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		ElberexApplication.activityPaused();
	}
}
