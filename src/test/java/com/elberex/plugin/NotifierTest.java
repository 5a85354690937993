/*
 * Checks Notifier in a single test: scheduling puts one alarm about the delay ahead, and firing it
 * posts a notification only once the activity is paused. The notification's title, text, id and
 * tap target are checked. cancelAllLocalNotifications must remove the alarm, including after
 * Notifier's static pendingIntentTypes set has been emptied.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

	// Notifier keeps the AlarmManager of the first context in a static field, as an app process
	// would: its cases run in one test, on one device.
	@Test
	public void alarmAtDelayNotifiesOnlyWhileNoActivityIsVisibleAndCancelAllCancels() throws Exception {
		ActivityController<ElberexActivity> controller = Device.launch();
		ElberexActivity activity = controller.get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		long before = System.currentTimeMillis();
		// The delay is in seconds. With 60, the trigger time must lie between before + 60000 and
		// the clock after the call + 60000 ms.
		Notifier.scheduleLocalNotification(activity, "Energy is full", 60, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		// the game is on screen: no notification
		alarm.operation.send();
		Device.idle();
		assertEquals(0, shadowOf(notifications).size());

		// Pausing makes ElberexApplication report no visible activity, so the same alarm now
		// posts.
		controller.pause();
		alarm.operation.send();
		Device.idle();
		// The notification id is the last argument given to scheduleLocalNotification.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Monster", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open ElberexActivity.
		assertEquals(ElberexActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		Notifier.cancelAllLocalNotifications(activity);
		assertNull(alarms.getNextScheduledAlarm());

		// the app process is killed and started again, and so forgets what it scheduled
		Notifier.scheduleLocalNotification(activity, "Energy is full", 60, 2);
		// Reflection reaches the private static set so that it can be emptied, as it would be
		// after a restart.
		Field types = Notifier.class.getDeclaredField("pendingIntentTypes");
		types.setAccessible(true);
		((Set<?>) types.get(null)).clear();
		// Even with the set empty, cancelling must remove the alarm scheduled with id 2.
		Notifier.cancelAllLocalNotifications(activity);
		assertNull(alarms.getNextScheduledAlarm());
	}
}
