/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.ClientException (a failure on the
 * client side: bad arguments, credentials or connection).
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
