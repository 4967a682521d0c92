/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
 * (temporary STS credentials: the access key id that object URLs carry).
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {
	/**
	 * Only the access key id is held here, where the SDK's token also holds the secret key, the
	 * security token and an expiration.
	 */
	private final String tempAk;

	public OSSFederationToken(String tempAk) {
		this.tempAk = tempAk;
	}

	public String getTempAK() {
		return tempAk;
	}
}
