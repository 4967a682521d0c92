/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
 * (temporary STS credentials: the access key id and secret that sign object URLs).
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {
	private final String tempAk;
	private final String tempSk;

	public OSSFederationToken(String tempAk, String tempSk) {
		this.tempAk = tempAk;
		this.tempSk = tempSk;
	}

	public String getTempAK() {
		return tempAk;
	}

	public String getTempSK() {
		return tempSk;
	}
}
