/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.service.TalletroOssUploadClient: uploads a file with
 * STS credentials through the OSS client stand-in (com.alibaba.sdk.android.oss.OSSClient, which describes
 * the object URLs and their signing) and returns the object's URL.
 */
package com.talletro.oss.service;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.talletro.oss.model.FederationToken;

import java.io.File;

public class TalletroOssUploadClient {

	/** Blocks until the upload is done; call it off the main thread. */
	public String uploadOSSObjectName(Context context, FederationToken token, String endpoint, File file,
			String bucketName, String objectName) throws ClientException {
		OSSClient client = new OSSClient(context, endpoint, new OSSStsTokenCredentialProvider(token.getAccessKeyId(),
				token.getAccessKeySecret(), token.getSecurityToken()));
		client.putObject(bucketName, objectName, file);
		return client.presignPublicObjectURL(bucketName, objectName);
	}
}
