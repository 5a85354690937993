/*
 * Stores a Weibo OAuth token and its expiry time under two keys of one private SharedPreferences
 * file, and rebuilds a token from them; each write replaces whatever was kept before.
 */
package com.elberex.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// The expiry is stored as the long the token reports, so readAccessToken hands the same
		// value back unchanged.
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a read straight after this sees the new token.
		editor.commit();
	}

	/**
	 * Gives the token last written, or null when none is kept.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Presence is judged by the token key alone, so the expiry falls back to 0 if it was never
		// written.
		if (!pref.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), pref.getLong(KEY_EXPIRES_TIME, 0));
	}
}
