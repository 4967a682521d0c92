/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.model.FederationToken (STS credentials the cloud
 * hands out for the object store).
 */
package com.talletro.oss.model;

public class FederationToken {
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;

	/** The id of the cloud's token request; the upload does not use it, so it is not kept. */
	public void setRequestId(String requestId) {
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
