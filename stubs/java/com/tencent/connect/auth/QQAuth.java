/*
 * Stand-in for the Tencent Open SDK's com.tencent.connect.auth.QQAuth. One instance per app id in the
 * process, so the session Tencent.login sets is the one this reports.
 */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQAuth> INSTANCES = new HashMap<String, QQAuth>();
	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = INSTANCES.get(appId);
		if (auth == null) {
			auth = new QQAuth(appId);
			INSTANCES.put(appId, auth);
		}
		return auth;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
