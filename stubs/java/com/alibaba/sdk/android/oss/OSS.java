/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.OSS (the client interface).
 */
package com.alibaba.sdk.android.oss;

public interface OSS {
	/** A URL that reads the object until expiredTimeInSeconds from now. */
	String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds) throws ClientException;
}
