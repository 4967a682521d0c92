/*
 * Stand-in for the Tencent Open SDK's com.tencent.connect.auth.QQToken (the signed-in QQ session).
 */
package com.tencent.connect.auth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QQToken {
	private final String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private long mExpireTimeInSecond;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn is the lifetime in seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTimeInSecond = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
	}

	/** The time (seconds since 1970) the access token expires at. */
	public long getExpireTimeInSecond() {
		return mExpireTimeInSecond;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() / 1000 < mExpireTimeInSecond;
	}

	/** Upper-case hex MD5 of the text: the stand-in's deterministic ids. */
	public static String digest(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
