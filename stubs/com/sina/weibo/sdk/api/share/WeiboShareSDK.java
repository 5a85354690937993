/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves. The Weibo app is a host
 * and is not rebuilt. The API asks the PackageManager for Weibo's package and hands a request to
 * that app in an ACTION_SEND Intent whose extras carry its fields, the AuthInfo's and the access
 * token ("weibo_token"). Without the app the SDK would sign in on the web: that sign-in service is
 * not rebuilt, and the API refuses it by reporting a WeiboException to the listener.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private Context mContext;

		WeiboShareAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp() {
			return isWeiboAppInstalled();
		}

		@Override
		public boolean isWeiboAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
				WeiboAuthListener listener) {
			if (!isWeiboAppInstalled()) {
				listener.onWeiboException(new WeiboException("Weibo is not installed, and web sign-in is not available"));
				return false;
			}
			Bundle extras = authInfo.getAuthBundle();
			extras.putString("weibo_token", token);
			request.toBundle(extras);
			activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtras(extras));
			return true;
		}
	}
}
