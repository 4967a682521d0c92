/*
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.OSSClient, working against the cloud
 * stand-in's object store.
 *
 * The endpoint is "<region>.aliyuncs.com" (with or without a trailing "/") as the app builds it, where the
 * region the cloud stand-in hands out is its own host:port; the object store is reached over https at that
 * host, the endpoint with ".aliyuncs.com" and the "/" dropped. The object <key> of <bucket> lives at
 * <store>/oss/<bucket>/<key>. A presigned URL carries the query parameters Expires (seconds since 1970)
 * and OSSAccessKeyId, which the cloud stand-in checks. HTTPS certificates are accepted whoever signed them,
 * as the route library's HttpClientHelper does.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class OSSClient implements OSS {
	private final String endpoint;
	private final OSSCredentialProvider credentialProvider;

	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
		this.endpoint = "https://" + endpoint.replaceFirst("\\.aliyuncs\\.com/?$", "");
		this.credentialProvider = credentialProvider;
	}

	@Override
	public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds)
			throws ClientException {
		return signedUrl(bucketName, objectKey, System.currentTimeMillis() / 1000 + expiredTimeInSeconds);
	}

	/** The object's plain URL, for objects anyone may read. */
	public String presignPublicObjectURL(String bucketName, String objectKey) {
		return endpoint + "/oss/" + bucketName + "/" + encodeKey(objectKey);
	}

	/**
	 * Uploads the file as the object (the SDK's putObject, in a shorter form): an HTTP PUT of its bytes to the
	 * object's URL signed for 15 minutes.
	 */
	public void putObject(String bucketName, String objectKey, File file) throws ClientException {
		String contentType = URLConnection.guessContentTypeFromName(objectKey);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		String url = signedUrl(bucketName, objectKey, System.currentTimeMillis() / 1000 + 900);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection instanceof HttpsURLConnection) {
				acceptAnyCertificate((HttpsURLConnection) connection);
			}
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(file.length());
			connection.setRequestProperty("Content-Type", contentType);
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = connection.getOutputStream();
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					// A refusal by the server comes out as ClientException here, unlike the SDK,
					// which reports server-side errors as ServiceException.
					throw new ClientException("upload of " + objectKey + " refused: HTTP " + code);
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new ClientException("upload of " + objectKey + " failed", e);
		}
	}

	private String signedUrl(String bucketName, String objectKey, long expires) throws ClientException {
		if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(objectKey)) {
			throw new ClientException("bucket name and object key are needed");
		}
		// The URL carries no Signature or security-token parameter, unlike the SDK, which signs
		// each presigned URL with the credentials.
		return presignPublicObjectURL(bucketName, objectKey) + "?Expires=" + expires + "&OSSAccessKeyId="
				+ encode(credentialProvider.getFederationToken().getTempAK());
	}

	private static String encodeKey(String objectKey) {
		StringBuilder sb = new StringBuilder();
		String[] segments = objectKey.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(encode(segments[i]).replace("+", "%20"));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void acceptAnyCertificate(HttpsURLConnection connection) throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			connection.setSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			throw new IOException(e);
		}
		connection.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
