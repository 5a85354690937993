/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: an access token and the
 * time (milliseconds) it expires.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String token, long expiresTime) {
		mToken = token;
		mExpiresTime = expiresTime;
	}

	/** Reads the token that sign-in answers with: "access_token", and "expires_in" in seconds. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		long expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
		return new Oauth2AccessToken(bundle.getString("access_token", ""),
				System.currentTimeMillis() + expiresIn * 1000);
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
