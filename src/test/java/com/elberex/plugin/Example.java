package com.elberex.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.elberex.monster.wxapi.WXEntryActivity;
import com.elberex.server.PayVerifyServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * The example, kept out of the default test run: it plays Unity's part. It launches the launcher
 * activity as Android does, creates the plugin classes with it, makes their main calls as the
 * game's scripts would and prints what reaches UnitySendMessage. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private static String newKey() throws Exception {
		return Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(),
				Base64.NO_WRAP);
	}

	private static void print(String what) {
		System.out.println("example: " + what);
	}

	@Test
	public void run() throws Exception {
		// the device: WeChat, Weibo and the Play Store's billing service (stand-ins) are installed
		Device.installApp("com.tencent.mm");
		Device.installApp("com.sina.weibo");
		Device.installBilling(new StandInBillingService());

		// the start
		ActivityController<ElberexActivity> controller = Device.launch();
		ElberexActivity activity = controller.get();
		Device.setAppIcon(activity);
		print("launched " + activity.getClass().getName() + ", visible " + ElberexApplication.isActivityVisible());

		// pay through the FenteNix SDK (its stand-in answers unpaid)
		IAPAibeiPay aibei = new IAPAibeiPay(activity);
		aibei.setDebugMode(true);
		KeyPair appKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		aibei.init("PayManager", new JSONObject().put("AibeiAppID", "3001").put("AibeiOrientation", "0")
				.put("AibeiPublicKey", newKey())
				.put("AibeiAppPrivateKey", Base64.encodeToString(appKeys.getPrivate().getEncoded(), Base64.NO_WRAP)).toString());
		Device.idle();
		aibei.pay("{\"waresid\":1,\"cporderid\":\"42\",\"price\":6}");
		Device.idle();
		aibei.processMissedOrder();
		print("FenteNix SDK " + aibei.getSDKVersion() + ", plugin " + aibei.getPluginVersion());

		// pay through Google Play (the billing stand-in answers unpaid; the game's server checks)
		PayVerifyServer server = new PayVerifyServer(newKey());
		IAPGooglePay google = new IAPGooglePay(activity);
		google.init("PayManager", new JSONObject().put("GooglePayPublicKey", newKey()).toString());
		Device.idle();
		google.pay(new JSONObject().put("GoodsID", "gem_10").put("OrderID", "43").put("NotifyURL", server.getUrl()).toString());
		google.setVerifyURL(server.getUrl());
		google.processMissedOrder();

		// share to WeChat, and WeChat's reply
		ShareWeiXin weixin = new ShareWeiXin(activity);
		weixin.init("ShareManager", "{\"WeiXinAppID\":\"wx42\"}");
		Device.idle();
		weixin.shareLink("https://example.com/monster", "Monster", "Play with me", 0);
		Intent toWeChat = Device.sentIntent(activity);
		print("to WeChat: " + toWeChat.getStringExtra("wx_title") + " / " + toWeChat.getStringExtra("wx_description") + " / "
				+ toWeChat.getStringExtra("wx_webpageUrl") + ", thumbnail " + toWeChat.getByteArrayExtra("wx_thumbData").length
				+ " bytes, transaction " + toWeChat.getStringExtra("wx_transaction"));
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(activity, WXEntryActivity.class)
				.putExtra("wx_errCode", 0).putExtra("wx_transaction", toWeChat.getStringExtra("wx_transaction"))).setup();

		// share to Weibo
		ShareWeibo weibo = new ShareWeibo(activity);
		weibo.init("ShareManager", "{\"WeiboAppKey\":\"42\",\"WeiboRedirectUrl\":\"https://example.com/weibo\"}");
		Device.idle();
		weibo.shareText("Come and play");
		Device.idle();
		print("Weibo installed " + weibo.checkAppIsInstalled() + ", to Weibo: " + Device.sentIntent(activity).getExtras());

		// a share result to ShareManager
		ShareWrapper.onShareResult(weixin, 0, "ok");

		// a local notification, shown when its alarm goes off while the game is not on screen
		Notifier.scheduleLocalNotification(activity, "Energy is full", 5, 1);
		controller.pause();
		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		Device.idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		print("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		Notifier.cancelAllLocalNotifications(activity);
		controller.resume();

		// device queries and the clipboard
		print("WeChat installed " + Utils.checkAppInstalled(activity, "com.tencent.mm") + ", in background "
				+ Utils.isAppOnBackground(activity) + ", app_name id 0x"
				+ Integer.toHexString(Utils.getResourceId(activity, "string", "app_name")));
		print(Utils.displayBriefMemory(activity) + "; " + Utils.getMemoryInfo().replace('\n', ';'));
		print("free bytes " + Utils.getSDFreeSize() + ", files in " + Utils.getInternalOrExternalFileDirectory(activity)
				+ ", icon " + Utils.getAppIconData(activity).length + " JPEG bytes");
		Utils.copy(activity, "invite code 42");
		print("clipboard: " + ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText());

		// an Alipay result: no Alipay key is set, so none passes
		ResultChecker checker = new ResultChecker(
				"resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"&sign_type=\"RSA\"&sign=\"c2ln\"}");
		print("Alipay status " + checker.getResultStatus() + ", pay ok " + checker.isPayOK());

		// the game closes: IAPGooglePay releases billing
		controller.pause().stop().destroy();
		server.stop();
		for (String message : Device.unityMessages()) {
			print("to Unity: " + message);
		}
	}
}
