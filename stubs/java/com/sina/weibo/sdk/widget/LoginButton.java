/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.widget.LoginButton (the "sign in with Weibo"
 * button). Plain: no Weibo app and no network. A click completes the sign-in at once with a uid and
 * access token derived from the app key.
 */
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.math.BigInteger;
import java.security.MessageDigest;

public class LoginButton extends Button {
	private AuthInfo mAuthInfo;
	private WeiboAuthListener mAuthListener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize();
			}
		});
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener authListener) {
		mAuthInfo = authInfo;
		mAuthListener = authListener;
	}

	/**
	 * This stub completes the sign-in at once with values derived from the app key, unlike the
	 * SDK's button, which has the user sign in through the Weibo app or a web page.
	 */
	private void authorize() {
		if (mAuthInfo == null || mAuthListener == null) {
			return;
		}
		String appKey = mAuthInfo.getAppKey();
		Bundle values = new Bundle();
		// The uid is a number, as Weibo's are: the top 48 bits of a digest of the key.
		values.putString("uid", new BigInteger(1, digest("uid:" + appKey)).shiftRight(80).toString());
		values.putString("access_token", new BigInteger(1, digest("token:" + appKey)).toString(16));
		values.putString("refresh_token", new BigInteger(1, digest("refresh:" + appKey)).toString(16));
		values.putString("expires_in", "157679999");
		mAuthListener.onComplete(values);
	}

	private static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The sign-in above never goes through another activity, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
