/*
 * Runs ShareWeiXin and ShareWeibo against packages installed on the Robolectric device. Each test
 * launches the activity and inits a sharer with the Unity object "ShareManager" and a JSON config.
 * It then checks either the last Intent sent to the share app or the last Unity message. WeChat
 * replies arrive by starting WXEntryActivity with reply extras. Weibo sign-in runs through the
 * SigningInWeibo shadow, which captures the access token and the auth listener so that the test
 * can answer for the Weibo app. image writes a real PNG into the app's files directory for image
 * shares.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.elberex.monster.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static String image(Context context) throws Exception {
		File file = new File(context.getFilesDir(), "monster.png");
		FileOutputStream out = new FileOutputStream(file);
		// For PNG the quality argument is ignored, because the format is lossless.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private static ShareWeiXin initWeiXin(Activity activity) {
		ShareWeiXin weixin = new ShareWeiXin(activity);
		// The app id comes back in each sent Intent's wx_appId extra.
		weixin.init("ShareManager", "{\"WeiXinAppID\":\"wx42\"}");
		Device.idle();
		return weixin;
	}

	private static ShareWeibo initWeibo(Activity activity) {
		ShareWeibo weibo = new ShareWeibo(activity);
		// The app key comes back as weibo_appKey.
		weibo.init("ShareManager", "{\"WeiboAppKey\":\"42\",\"WeiboRedirectUrl\":\"https://example.com/weibo\"}");
		Device.idle();
		return weibo;
	}

	@Test
	public void weChatSharesReachTheAppAndFailuresReachUnity() throws Exception {
		ElberexActivity activity = Device.launch().get();
		// Installing the package lets the sharer find WeChat. Deleting it at the end of the test
		// turns a share into an app-not-installed failure.
		Device.installApp("com.tencent.mm");
		// A set icon lets the link share's thumbnail be compared with getAppIconData.
		Device.setAppIcon(activity);
		ShareWeiXin weixin = initWeiXin(activity);

		weixin.shareText("Come and play");
		Device.idle();
		Intent sent = Device.sentIntent(activity);
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("wx42", sent.getStringExtra("wx_appId"));
		assertEquals("Come and play", sent.getStringExtra("wx_text"));
		// A text share goes to the chat scene and is tagged INVITE. An image share goes to the
		// timeline and is tagged SHARE. The reply test relies on these tags.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("wx_scene", -1));
		assertTrue(sent.getStringExtra("wx_transaction").endsWith(";INVITE"));

		String image = image(activity);
		weixin.shareImage(image, "My monster");
		Device.idle();
		sent = Device.sentIntent(activity);
		assertEquals(image, sent.getStringExtra("wx_imagePath"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("wx_scene", -1));
		// The thumbnail is made from the shared image, not from the app icon.
		assertNotNull(sent.getByteArrayExtra("wx_thumbData"));
		assertTrue(sent.getStringExtra("wx_transaction").endsWith(";SHARE"));

		weixin.shareLink("https://example.com/monster", "Monster", "Play with me", SendMessageToWX.Req.WXSceneSession);
		sent = Device.sentIntent(activity);
		assertEquals("https://example.com/monster", sent.getStringExtra("wx_webpageUrl"));
		assertEquals("Monster", sent.getStringExtra("wx_title"));
		assertArrayEquals(Utils.getAppIconData(activity), sent.getByteArrayExtra("wx_thumbData"));

		// A missing file is reported at once, without idling.
		weixin.shareImage(image + ".missing", "My monster");
		assertEquals("ShareManager.OnShareFail(SHARERESULT_IMAGE_NOT_EXITS)", Device.lastUnityMessage());
		File notes = new File(activity.getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("not an image".getBytes());
		out.close();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder: null for what is no image
		// The file exists but does not decode, so after idling the share fails with
		// SHARERESULT_FAIL.
		weixin.shareImage(notes.getPath(), "My monster");
		Device.idle();
		assertEquals("ShareManager.OnShareFail(SHARERESULT_FAIL)", Device.lastUnityMessage());
		shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
		weixin.shareText("Come and play");
		// A text share to a missing app reports an invite failure.
		assertEquals("ShareManager.OnInviteFail(SHARERESULT_APP_NOT_INSTALLED_FAIL)", Device.lastUnityMessage());
	}

	@Test
	public void weChatRepliesReachUnity() {
		ElberexActivity activity = Device.launch().get();
		initWeiXin(activity);
		// Each row gives the error code, the transaction tag and the expected callback: 0
		// succeeds, -2 cancels and -3 fails. The tag chooses between the share and invite
		// variants.
		String[][] replies = { { "0", "SHARE", "OnShareSuccess()" }, { "0", "INVITE", "OnInviteSuccess()" },
				{ "-2", "SHARE", "OnShareCancel()" }, { "-2", "INVITE", "OnInviteCancel()" },
				{ "-3", "SHARE", "OnShareFail(SHARERESULT_FAIL)" }, { "-3", "INVITE", "OnInviteFail(INVITERESULT_FAIL)" } };
		for (String[] reply : replies) {
			// as WeChat starts the app's WXEntryActivity with its reply
			Intent intent = new Intent(activity, WXEntryActivity.class).putExtra("wx_type", 2)
					.putExtra("wx_errCode", Integer.parseInt(reply[0])).putExtra("wx_transaction", "1700000000000;" + reply[1]);
			// setup runs the activity through create, start and resume. The entry activity must
			// pass the reply to Unity and finish.
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertEquals("ShareManager." + reply[2], Device.lastUnityMessage());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void weiboSharesReachTheAppAndRefusedSignInFails() throws Exception {
		ElberexActivity activity = Device.launch().get();
		Device.installApp("com.sina.weibo");
		ShareWeibo weibo = initWeibo(activity);
		// Before any share, installing the package is enough for checkAppIsInstalled to be true.
		assertTrue(weibo.checkAppIsInstalled());

		weibo.shareText("Come and play");
		Device.idle();
		Intent sent = Device.sentIntent(activity);
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("42", sent.getStringExtra("weibo_appKey"));
		assertEquals("Come and play", sent.getStringExtra("weibo_text"));
		// There has been no sign-in yet, so the token sent is empty.
		assertEquals("", sent.getStringExtra("weibo_token"));
		assertTrue(sent.getStringExtra("weibo_transaction").endsWith(";INVITE"));

		weibo.shareImage(image(activity), "My monster");
		sent = Device.sentIntent(activity);
		assertEquals("My monster", sent.getStringExtra("weibo_text"));
		assertNotNull(sent.getByteArrayExtra("weibo_imageData"));
		assertTrue(sent.getStringExtra("weibo_transaction").endsWith(";SHARE"));

		weibo.shareLink("https://example.com/monster", "Monster", "Play with me ", 0);
		// The text is the description followed directly by the URL: "Play with me " + URL. The
		// separating space comes only from the description's trailing space.
		assertEquals("Play with me https://example.com/monster", Device.sentIntent(activity).getStringExtra("weibo_text"));

		shadowOf(activity.getPackageManager()).deletePackage("com.sina.weibo");
		assertFalse(weibo.checkAppIsInstalled());
		// With the app gone, a link share fails with SHARERESULT_FAIL.
		weibo.shareLink("https://example.com/monster", "Monster", "Play with me ", 0);
		assertEquals("ShareManager.OnShareFail(SHARERESULT_FAIL)", Device.lastUnityMessage());
	}

	/** Tests only: the Weibo app signs in, and the test answers for it. */
	@Implements(WeiboShareSDK.class)
	public static class SigningInWeibo {
		/**
		 * Static because the shadow method is static. The test reads the token and the listener
		 * after shareLink has run.
		 */
		static WeiboAuthListener listener;
		static String token;

		@Implementation
		public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
			// This API reports Weibo as installed and registered, so shares reach sendRequest
			// without any package being installed.
			return new IWeiboShareAPI() {
				public boolean registerApp() {
					return true;
				}

				public boolean isWeiboAppInstalled() {
					return true;
				}

				public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String accessToken,
						WeiboAuthListener authListener) {
					token = accessToken;
					listener = authListener;
					return true;
				}
			};
		}
	}

	@Test
	@Config(shadows = SigningInWeibo.class, instrumentedPackages = "com.sina.weibo.sdk.api.share")
	public void weiboSignInCancelReachesUnityAndCompleteStoresTheToken() {
		ElberexActivity activity = Device.launch().get();
		ShareWeibo weibo = initWeibo(activity);
		weibo.shareLink("https://example.com/monster", "Monster", "Play with me ", 0);
		// Cancelling sign-in must reach Unity as a share cancel.
		SigningInWeibo.listener.onCancel();
		assertEquals("ShareManager.OnShareCancel()", Device.lastUnityMessage());

		Bundle signedIn = new Bundle();
		signedIn.putString("access_token", "token-42");
		signedIn.putString("expires_in", "3600");
		// After onComplete with access_token and expires_in, the next share must pass token-42 as
		// its access token.
		SigningInWeibo.listener.onComplete(signedIn);
		weibo.shareLink("https://example.com/monster", "Monster", "Play with me ", 0);
		assertEquals("token-42", SigningInWeibo.token);
	}

	@Test
	public void shareResultGoesToShareManager() {
		ShareWeiXin weixin = initWeiXin(Device.launch().get());
		// The message carries the sharer's class name, the code and the text, separated by
		// semicolons.
		ShareWrapper.onShareResult(weixin, 0, "ok");
		assertEquals("ShareManager.OnShareResult(com.elberex.plugin.ShareWeiXin;0;ok)", Device.lastUnityMessage());
	}
}
