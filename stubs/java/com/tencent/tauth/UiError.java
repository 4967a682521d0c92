/*
 * Stand-in for the Tencent Open SDK's com.tencent.tauth.UiError (error of a QQ sign-in call). The app reads
 * only its detail.
 */
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	/**
	 * Takes only the detail, unlike the SDK, which also sets an error code and message.
	 */
	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
