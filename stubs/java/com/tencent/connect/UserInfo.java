/*
 * Stand-in for the Tencent Open SDK's com.tencent.connect.UserInfo (the QQ profile of the signed-in
 * user). Plain: the profile is made from the session's openid, no network.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/**
	 * This stub answers at once without a request, unlike the SDK, which fetches the profile over
	 * the network.
	 */
	public void getUserInfo(IUiListener listener) {
		if (!mToken.isSessionValid()) {
			listener.onError(new UiError("not signed in"));
			return;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("ret", 0);
			info.put("nickname", "qq_" + mToken.getOpenId().substring(0, 8).toLowerCase(java.util.Locale.ENGLISH));
			info.put("figureurl_qq_1", "");
			listener.onComplete(info);
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
	}
}
