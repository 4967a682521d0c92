/*
 * Writes and wipes the Weibo token in the private preferences file com_weibo_sdk_android; both
 * calls do nothing when the context is null.
 */
package com.talletro.icam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in of the user in its own preferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putString("refresh_token", token.getRefreshToken());
		// expires_in holds the token's expiry time as the SDK reports it.
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously before it returns, so a read right after sees the token.
		editor.commit();
	}

	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		// Clears every key of this file only and leaves the app's other preferences alone.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
