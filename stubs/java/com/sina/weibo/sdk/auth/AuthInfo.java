/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (the app's Weibo registration).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	private final String mAppKey;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		// Only the app key is kept; the context, redirectUrl and scope are dropped, where the
		// SDK's AuthInfo keeps the redirect URL and scope for its getters.
		mAppKey = appKey;
	}

	public String getAppKey() {
		return mAppKey;
	}
}
