/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.openapi.models.User (a users/show reply).
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String screen_name;
	public String profile_image_url;

	/** null when the text is not a user object. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.has("id")) {
				return null;
			}
			User user = new User();
			user.screen_name = json.optString("screen_name");
			user.profile_image_url = json.optString("profile_image_url");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
