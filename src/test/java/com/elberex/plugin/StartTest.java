/*
 * Checks that the launcher activity records its visibility in ElberexApplication and hands
 * activity results and its own destruction to listeners. The listeners are registered through the
 * static methods whose names IAPGooglePay looks up by reflection. invoke(null) works only because
 * those methods are static. The heard list proves that each listener ran once and that the result
 * came before destroy.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherTracksVisibilityAndHandsResultsAndDestroyToListeners() throws Exception {
		ActivityController<ElberexActivity> controller = Device.launch();
		ElberexActivity activity = controller.get();
		// After launch the activity is resumed, so it counts as visible.
		assertTrue(ElberexApplication.isActivityVisible());

		final List<String> heard = new ArrayList<String>();
		// registered as IAPGooglePay registers: found by reflection, invoked with no instance
		Method addResult = activity.getClass().getDeclaredMethod(IAPGooglePay.ADD_ON_ACTIVITY_RESULT_LISTENER_METHOD_NAME,
				PreferenceManager.OnActivityResultListener.class);
		addResult.invoke(null, new PreferenceManager.OnActivityResultListener() {
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				heard.add("result " + requestCode + " " + resultCode);
				// Returning true reports the result as handled.
				return true;
			}
		});
		Method addDestroy = activity.getClass().getDeclaredMethod(IAPGooglePay.ADD_ON_ACTIVITY_DESTROY_LISTENER_METHOD_NAME,
				PreferenceManager.OnActivityDestroyListener.class);
		addDestroy.invoke(null, new PreferenceManager.OnActivityDestroyListener() {
			public void onActivityDestroy() {
				heard.add("destroy");
			}
		});

		// RESULT_OK is -1, so the result listener records "result 7 -1".
		activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
		controller.pause();
		// Pausing alone is enough to clear visibility, before stop or destroy.
		assertFalse(ElberexApplication.isActivityVisible());
		controller.stop().destroy();
		assertEquals("[result 7 -1, destroy]", heard.toString());
	}
}
