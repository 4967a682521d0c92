/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.openapi.UsersAPI (users/show of the open API).
 * Plain: no network. show answers for the signed-in user from the session itself; any other uid, or an
 * expired session, gets Weibo's error reply.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * No request is sent and the listener is called at once, on the caller's thread, in this stub,
	 * unlike the SDK, which calls users/show over the network.
	 */
	public void show(long uid, RequestListener listener) {
		try {
			if (mAccessToken == null || !mAccessToken.isSessionValid()) {
				listener.onWeiboException(new WeiboException(new JSONObject().put("error", "expired_token")
						.put("error_code", "21327").put("request", "/2/users/show.json").toString()));
			} else if (!String.valueOf(uid).equals(mAccessToken.getUid())) {
				listener.onWeiboException(new WeiboException(new JSONObject().put("error", "User does not exists!")
						.put("error_code", "20003").put("request", "/2/users/show.json").toString()));
			} else {
				listener.onComplete(new JSONObject().put("id", uid).put("idstr", String.valueOf(uid))
						.put("screen_name", "weibo_" + uid).put("profile_image_url", "").toString());
			}
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
