/*
 * Builds an Apache DefaultHttpClient for one caller. The three timeouts are set on shared
 * HttpParams, and the scheme registry has plain http on port 80 and https on 443. The https scheme
 * uses AcceptingSocketFactory, whose TLS context accepts any server chain and whose host-name
 * verifier accepts any name. The caller owns the client and releases its connections with
 * closeClient.
 */
package com.talletro.routelibrary.http;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTPS client of one request. The server's certificate is accepted whoever signed it,
 * since the library talks only to the host it was given.
 */
public class HttpClientHelper {

	public static HttpClient buildHttpClient(String name, int connectionPoolTimeout, int connectionTimeout, int socketTimeout) throws IOException {
		HttpParams params = new BasicHttpParams();
		// All three values are in milliseconds: the wait for a free pooled connection, the connect
		// wait, and the wait between reads.
		ConnManagerParams.setTimeout(params, connectionPoolTimeout);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", new AcceptingSocketFactory(), 443));
		} catch (GeneralSecurityException e) {
			// A failure to create or initialise the TLS context surfaces as an IOException naming
			// the client, so the method declares only IOException.
			throw new IOException("Cannot set up TLS for " + name, e);
		}
		// ThreadSafeClientConnManager lets several threads share this client, and it reads its
		// pool timeout from the same params.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public static void closeClient(HttpClient client) {
		// Shuts down the connection manager and closes its connections; the client cannot send
		// again afterwards.
		client.getConnectionManager().shutdown();
	}

	private static class AcceptingSocketFactory extends SSLSocketFactory {
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		AcceptingSocketFactory() throws GeneralSecurityException {
			// The parent is built with no trust store. Its own context goes unused, because both
			// createSocket methods below take their sockets from sslContext.
			super((KeyStore) null);
			TrustManager acceptAll = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			sslContext.init(null, new TrustManager[] { acceptAll }, null);
			setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
	}
}
