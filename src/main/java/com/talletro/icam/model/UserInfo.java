/*
 * Holds the signed-in account as the login reply delivers it. Most fields are read-only here; only
 * the username, email and avatar URL can change after login. getAvatar(Context) loads the picture
 * saved on the phone under the uuid, which is separate from the avatar URL field.
 */
package com.talletro.icam.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.talletro.icam.utils.Utils;

/**
 * The signed-in account, filled from the login reply by Utils.parseBean: the field names are the
 * reply keys.
 */
public class UserInfo {
	/** session token sent with the requests of this account */
	private String auth;
	/** short user id, also the push alias */
	private String suid;
	/**
	 * Account id; the avatar picture saved on the phone is stored under it.
	 */
	private String uuid;
	private String username;
	private String email;
	private String phone;
	private String password;
	/** URL of the avatar picture */
	private String avatar;

	public String getAuth() {
		return auth;
	}

	public String getSuid() {
		return suid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** the avatar saved on this phone under the account's uuid (Utils.saveBitmap), or null */
	public Bitmap getAvatar(Context context) {
		return Utils.getBitmap(uuid, context).get();
	}
}
