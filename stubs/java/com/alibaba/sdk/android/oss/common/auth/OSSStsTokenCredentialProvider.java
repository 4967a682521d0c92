/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
 * (fixed STS credentials handed over by the app).
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
	private final OSSFederationToken token;

	/** Only the access key id is kept: the cloud stand-in's presigned URLs carry nothing else (see OSSClient). */
	public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
		token = new OSSFederationToken(accessKeyId);
	}

	@Override
	public OSSFederationToken getFederationToken() {
		return token;
	}
}
