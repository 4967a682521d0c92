/*
 * Stand-in for the Tencent Open SDK's com.tencent.tauth.Tencent (QQ sign-in). Plain: no QQ app and no
 * network. login completes at once with an openid and access token derived from the app id, stored in
 * the app id's shared QQToken (the one QQAuth.createInstance gives for the same id).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQAuth mQQAuth;

	private Tencent(QQAuth qqAuth) {
		mQQAuth = qqAuth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	/** Returns 0, as the SDK does when the login was started. */
	public int login(Activity activity, String scope, IUiListener listener) {
		QQToken token = mQQAuth.getQQToken();
		String appId = token.getAppId();
		// Fixed, whereas the SDK takes expires_in from the server.
		String expiresIn = "7776000";
		// Same openid for every sign-in with one app id, whereas the SDK gives each QQ account its
		// own.
		token.setOpenId(QQToken.digest("openid:" + appId));
		token.setAccessToken(QQToken.digest("access_token:" + appId + ":" + scope), expiresIn);
		try {
			JSONObject values = new JSONObject();
			values.put("ret", 0);
			values.put("openid", token.getOpenId());
			values.put("access_token", token.getAccessToken());
			values.put("expires_in", expiresIn);
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
		return 0;
	}

	/** The login above never goes through another activity, so there is no result to take: false. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
