package com.elberex.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the device and the other apps on it for the tests and the example, and reads what
 * reached Unity.
 */
public class Device {

	/** Starts the launcher activity as Android does. */
	public static ActivityController<ElberexActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ElberexActivity.class, launchIntent).setup();
	}

	public static void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Installs the Play Store's billing service, answering with binder. */
	public static void installBilling(IInAppBillingService.Stub binder) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = "com.android.vending";
		resolveInfo.serviceInfo.name = "BillingService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "BillingService"), binder);
	}

	/** The device's launcher knows the app's icon. */
	public static void setAppIcon(Context context) {
		shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
				context.getResources().getDrawable(Utils.getResourceId(context, "drawable", "app_icon")));
	}

	/** The Intent that the activity last sent to another app. */
	public static Intent sentIntent(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached UnityPlayer.UnitySendMessage, as "object.method(message)". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static String lastUnityMessage() {
		List<String> messages = unityMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Waits up to ten seconds, running the main looper, for what other threads do. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		return condition.getAsBoolean();
	}

	public static boolean awaitUnity(final String message) throws InterruptedException {
		return await(() -> unityMessages().contains(message));
	}
}
