/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: what sign-in needs.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class AuthInfo {
	private String mAppKey;
	private String mRedirectUrl;
	private String mScope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	public Bundle getAuthBundle() {
		Bundle b = new Bundle();
		b.putString("weibo_appKey", mAppKey);
		b.putString("weibo_redirectUrl", mRedirectUrl);
		b.putString("weibo_scope", mScope);
		return b;
	}
}
