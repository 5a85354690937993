/*
 * Shares text, images and web links through the WeiXin SDK's IWXAPI and reports early failures to
 * a Unity game object through ShareWrapper. init must run first: it stores the game object name,
 * reads WeiXinAppID from the JSON info string and posts a main-thread task that creates and
 * registers mWXApi. Every share method and checkAppIsInstalled dereference mWXApi, so calling them
 * before that task has run throws. Each share wraps a WXMediaMessage in a SendMessageToWX.Req
 * whose transaction is the current millisecond time, a semicolon and a SHARE_TYE name, so
 * responses can be told apart.
 */
package com.elberex.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class ShareWeiXin implements InterfaceShare {
	private static String LOG_TAG = "ShareWeiXin";
	private Context mContext;

	/**
	 * Static, so SetDebug on any instance switches debug logging for every instance and for the
	 * static LogD.
	 */
	private static boolean mDebug = false;
	private String mAppId;

	private IWXAPI mWXApi = null;
	private String mGameObjectName;

	/**
	 * Set by each constructor call, so getInstance returns the most recently built object, or null
	 * before any is built.
	 */
	private static ShareWeiXin instance;

	public ShareWeiXin(Context context) {
		Log.d(LOG_TAG, "context : " + context.getClass().getName());
		mContext = context;
		instance = this;
	}

	public static ShareWeiXin getInstance() {
		return instance;
	}

	public IWXAPI getWXAPI() {
		return mWXApi;
	}

	public void SetDebug(boolean debug) {
		mDebug = debug;
	}

	public String getObjName() {
		return mGameObjectName;
	}

	/**
	 * Only debug messages are gated by mDebug; LogE always logs.
	 */
	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	public void init(String name, String info) {
		LogD("name : " + name + ", info : " + info);
		mGameObjectName = name;
		try {
			// getString throws when WeiXinAppID is absent; the catch below then only logs, leaving
			// mWXApi null.
			JSONObject infoObj = new JSONObject(info);
			mAppId = infoObj.getString("WeiXinAppID");

			// The API is created on the main thread, so init returns before mWXApi exists.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "weixin run on main");
					mWXApi = WXAPIFactory.createWXAPI(mContext, mAppId, false);
					boolean regis = mWXApi.registerApp(mAppId);
					Log.d(LOG_TAG, "register result : " + regis);
				}
			});
		} catch (Exception e) {
			LogE("init wx info occur error.", e);
		}
	}

	public void shareText(String text) {

		if (!checkAppIsInstalled()) {
			// Text sharing is tagged INVITE, so a missing app is reported through the invite
			// failure callback.
			ShareWrapper.inviteFail(mGameObjectName,
					ShareWrapper.SHARE_RESULT.SHARERESULT_APP_NOT_INSTALLED_FAIL.toString());
			return;
		}
		LogD("shareText");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				WXTextObject textObj = new WXTextObject(text);
				WXMediaMessage msg = new WXMediaMessage(textObj);
				msg.description = text;

				SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
				sendRequest.message = msg;
				// The transaction is, for example, "12345;INVITE" for a request sent at
				// millisecond 12345.
				sendRequest.transaction = String.valueOf(System
						.currentTimeMillis())
						+ ";"
						+ ShareWrapper.SHARE_TYE.INVITE.toString();
				// Text goes to the session scene, while shareImage targets the timeline scene.
				sendRequest.scene = SendMessageToWX.Req.WXSceneSession;

				mWXApi.sendReq(sendRequest);

			}
		});
	}

	public void shareImage(final String imagePath, String text) {
		if (!checkAppIsInstalled()) {
			ShareWrapper.shareFail(mGameObjectName,
					ShareWrapper.SHARE_RESULT.SHARERESULT_APP_NOT_INSTALLED_FAIL.toString());
			return;
		}

		LogD("shareImage");

		// The file check runs on the caller's thread before any work is posted, so a missing image
		// fails synchronously.
		File file = new File(imagePath);
		if (!file.exists()) {
			ShareWrapper.shareFail(mGameObjectName,
					ShareWrapper.SHARE_RESULT.SHARERESULT_IMAGE_NOT_EXITS.toString());
			return;
		}

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				WXImageObject imageObj = new WXImageObject();
				imageObj.setImagePath(imagePath);

				// decodeFile returns null for an undecodable file, which is reported as a plain
				// SHARERESULT_FAIL.
				Bitmap bmp = BitmapFactory.decodeFile(imagePath);
				if (bmp == null) {
					ShareWrapper.shareFail(mGameObjectName,
							ShareWrapper.SHARE_RESULT.SHARERESULT_FAIL.toString());
					return;
				}
				// The thumbnail is always 100 by 100, stretching non-square images; the full
				// bitmap is recycled because the image itself is sent by path.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
				bmp.recycle();

				// Passing true lets bmpToByteArray recycle the thumbnail once its JPEG bytes are
				// taken.
				byte[] imageData = bmpToByteArray(thumbBmp, true); // 设置缩略图
				WXMediaMessage msg = new WXMediaMessage(imageObj);

				SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
				sendRequest.message = msg;
				msg.thumbData = imageData;
				sendRequest.transaction = String.valueOf(System
						.currentTimeMillis())
						+ ";"
						+ ShareWrapper.SHARE_TYE.SHARE.toString();
				sendRequest.scene = SendMessageToWX.Req.WXSceneTimeline;

				mWXApi.sendReq(sendRequest);
			}
		});

	}

	/**
	 * Unlike the other shares, this builds and sends on the caller's thread; sceneType is passed
	 * straight to the request, and the thumbnail is the app icon, null when the icon cannot be
	 * read.
	 */
	public void shareLink(String url, String title, String desc, int sceneType) {
		if (!checkAppIsInstalled()) {
			ShareWrapper.shareFail(mGameObjectName,
					ShareWrapper.SHARE_RESULT.SHARERESULT_APP_NOT_INSTALLED_FAIL.toString());
			return;
		}

		WXWebpageObject linkObj = new WXWebpageObject();
		linkObj.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(linkObj);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = Utils.getAppIconData(mContext);

		SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
		sendRequest.message = msg;
		sendRequest.transaction = String.valueOf(System
				.currentTimeMillis())
				+ ";"
				+ ShareWrapper.SHARE_TYE.SHARE.toString();
		sendRequest.scene = sceneType;

		mWXApi.sendReq(sendRequest);
	}

	// 把Bitmap转换成byte[]
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Compresses to JPEG at quality 100; with needRecycle the bitmap is unusable afterwards,
		// and a close failure is only printed since the bytes are already copied.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Besides returning false, shows a long toast with the weixin_is_not_installed string
	 * resource, posted to the main thread.
	 */
	private boolean checkWXAppIsInstalled() {
		boolean result = true;
		// 检测是否安装微信
		if (!mWXApi.isWXAppInstalled()) {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							mContext,
							mContext.getString(Utils.getResourceId(mContext,
									"string", "weixin_is_not_installed")),
							Toast.LENGTH_LONG).show();
				}
			});
			result = false;
		}

		return result;
	}

	/**
	 * Returns the SDK check without any toast.
	 */
	public boolean checkAppIsInstalled() {
		return mWXApi.isWXAppInstalled();
	}
}
