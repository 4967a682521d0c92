/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
 * (fixed STS credentials handed over by the app).
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
	private final OSSFederationToken token;

	/** The security token is not kept: the cloud stand-in's signed URLs carry none (see OSSClient). */
	public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
		token = new OSSFederationToken(accessKeyId, secretKeyId);
	}

	@Override
	public OSSFederationToken getFederationToken() {
		return token;
	}
}
