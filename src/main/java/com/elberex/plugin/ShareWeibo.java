/*
 * Shares text, images and links through the Weibo share SDK and reports failures and cancellations
 * to the Unity game object named in init. init reads WeiboAppKey and WeiboRedirectUrl from JSON,
 * then on the main thread creates mWeiboShareAPI, registers the app and builds mAuthInfo with
 * SCOPE. All sending goes through send, which needs those fields set and mContext to be an
 * Activity. send passes any stored access token and a listener that saves a newly authorized token
 * for later shares.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

public class ShareWeibo implements InterfaceShare {

	private static final String LOG_TAG = "ShareWeibo";
	/**
	 * Comma-separated permission list requested when authorization is needed.
	 */
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	private String mAppKey;
	private String mRedirectUrl;
	private Context mContext;
	private AuthInfo mAuthInfo;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Replaced by each constructor call; Instance returns the latest one or null.
	 */
	private static ShareWeibo instance;
	private String mGameObjectName;
	/**
	 * Static and shared by all instances, so setDebug affects every LogD call.
	 */
	private static boolean mDebug = false;

	public ShareWeibo(Context context) {
		Log.d(LOG_TAG, "context name :" + context.getClass().getName());
		mContext = context;
		instance = this;
	}

	public static ShareWeibo Instance() {
		return instance;
	}

	public IWeiboShareAPI getShareAPI() {
		return mWeiboShareAPI;
	}

	public String getGameObjectName() {
		return mGameObjectName;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static void LogD(String info) {
		if (mDebug)
			Log.d(LOG_TAG, info);
	}

	public static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	public void init(String name, String devInfo) {

		LogD("name : " + name + ", devInfo : " + devInfo);
		mGameObjectName = name;

		try {
			JSONObject jsonObj = new JSONObject(devInfo);
			// A missing key throws here and is only logged below, leaving mWeiboShareAPI and
			// mAuthInfo null.
			mAppKey = jsonObj.getString("WeiboAppKey");
			mRedirectUrl = jsonObj.getString("WeiboRedirectUrl");

			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					LogD("weibo init run on main thread.");
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext,
							mAppKey);
					mWeiboShareAPI.registerApp();
					mAuthInfo = new AuthInfo(mContext, mAppKey, mRedirectUrl,
							SCOPE);
				}
			});
		} catch (Exception e) {
			LogE("init weibo plugin occur error", e);
		}
	}

	public void shareText(String text) {

		Log.d(LOG_TAG, "shareText");

		try {
			WeiboMessage message = new WeiboMessage();
			message.mediaObject = getTextObj(text);

			// 2. 初始化从第三方到微博的消息请求
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// Text sharing is tagged INVITE, e.g. "12345;INVITE".
			request.transaction = String.valueOf(System.currentTimeMillis())
					+ ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
			request.message = message;

			// Only send is posted to the main thread; the request is built on the caller's thread.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					send(request);
				}
			});
		} catch (Exception ex) {
			LogE("share text error", ex);
		}
	}

	public void shareImage(String imagePath, String shareTxt) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage message = new WeiboMultiMessage();
		// The multi-message carries text and image together and is tagged SHARE; it is sent on the
		// caller's thread.
		message.textObject = getTextObj(shareTxt);
		message.imageObject = getImageObj(imagePath);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis())
				+ ";" + ShareWrapper.SHARE_TYE.SHARE.toString();
		request.multiMessage = message;

		// 3. 发送请求消息到微博，唤起微博分享界面
		send(request);
	}

	public void shareLink(String url, String title, String desc, int type) {

		WeiboMessage message = new WeiboMessage();
		// The text is desc and url joined with no separator, so desc "Join " and url "x" give
		// "Join x"; the request is tagged INVITE.
		message.mediaObject = getTextObj(desc + url);

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis())
				+ ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
		request.message = message;

		send(request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(String imagePath) {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private void send(BaseRequest request) {
		Log.d(LOG_TAG, "send");

		// An empty token is passed when no token has been stored.
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mContext.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		// The cast throws ClassCastException unless mContext is an Activity.
		mWeiboShareAPI.sendRequest((Activity) mContext, request, mAuthInfo,
				token, new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
						LogE("share occur error : " + e.getLocalizedMessage(),
								e);
						// SDK errors reach Unity as SHARERESULT_FAIL on the stored game object.
						ShareWrapper
								.shareFail(
										mGameObjectName,
										ShareWrapper.SHARE_RESULT.SHARERESULT_FAIL
												.toString());
					}

					@Override
					public void onComplete(Bundle bundle) {
						LogD("weibo auth complete");
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								mContext.getApplicationContext(), newToken);
					}

					@Override
					public void onCancel() {
						LogD("weibo share cancel");
						// Cancellation goes to the OnShareCancel callback.
						ShareWrapper.shareCancel(mGameObjectName);
					}
				});
	}

	/**
	 * Throws if called before init's main-thread task has created the API.
	 */
	public boolean checkAppIsInstalled() {
		return mWeiboShareAPI.isWeiboAppInstalled();
	}
}
