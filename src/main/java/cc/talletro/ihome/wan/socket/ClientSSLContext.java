/*
 * Builds TLS SSLContexts from a client keystore loaded off the classpath: one method reads a JKS
 * file, the other a BKS file. The same keystore supplies the key material presented to the server
 * and the trust anchors for checking the server's chain. On any exception the stack trace is
 * printed and the method returns whatever sc holds. That is null only if SSLContext.getInstance
 * itself failed, and otherwise it is an uninitialised context.
 */
package cc.talletro.ihome.wan.socket;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 提供加载客户端证书的SSL上下文
 */
public class ClientSSLContext {
	private static final String CLIENT_AGREEMENT = "TLS";

	public SSLContext getPCSSLContext() {
		SSLContext sc = null;

		String CLIENT_KEY_STORE = "clientCert_JAVA.ks";// 客户端的证书文件名称
		String CLIENT_KEY_MANAGER_NAME = "SunX509";
		String CLIENT_KEY_KEYSTORE_NAME = "JKS";

		String CLIENT_KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD";
		try {
			sc = SSLContext.getInstance(CLIENT_AGREEMENT);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER_NAME);
			KeyStore ks = KeyStore.getInstance(CLIENT_KEY_KEYSTORE_NAME);
			// getResourceAsStream yields null when the file is absent, and KeyStore.load with a
			// null stream creates an empty keystore, leaving no key or trust entries.
			ks.load(this.getClass().getClassLoader().getResourceAsStream(CLIENT_KEY_STORE), CLIENT_KEY_STORE_PASSWORD
					.toCharArray());
			// The trust manager is built from the same keystore that provides the client key, so
			// server chains are checked against its entries.
			TrustManager[] tm = { new ServerTrustingTrustManager(ks) };
			kmf.init(ks, CLIENT_KEY_STORE_PASSWORD.toCharArray());
			sc.init(kmf.getKeyManagers(), tm, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sc;
	}

	/**
	 * 服务器证书须由客户端证书库中的证书签发（或就是其中的证书）
	 */
	private static class ServerTrustingTrustManager implements X509TrustManager {
		private final X509TrustManager keyStoreTrust;

		ServerTrustingTrustManager(KeyStore ks) throws GeneralSecurityException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			// The factory is initialised with the client keystore, so its first trust manager
			// validates only against that keystore's certificates.
			keyStoreTrust = (X509TrustManager) tmf.getTrustManagers()[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// Always refuses, because this context is only used on the client side, where peer
			// client checks never apply.
			throw new CertificateException("Client is not trusted.");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// Delegates the full chain and validity check to the keystore-backed manager, which
			// throws CertificateException on failure.
			keyStoreTrust.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return keyStoreTrust.getAcceptedIssuers();
		}
	}

	/**
	 * Same steps as getPCSSLContext, differing only in the resource name, the key manager
	 * algorithm name and the keystore type.
	 */
	public SSLContext getAndroidSSLContext() {
		SSLContext sc = null;
		String CLIENT_KEY_STORE = "clientCert_ANDROID.bks";
		String CLIENT_KEY_MANAGER_NAME = "X509";
		String CLIENT_KEY_KEYSTORE_NAME = "BKS";

		String CLIENT_KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD";
		try {
			sc = SSLContext.getInstance(CLIENT_AGREEMENT);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER_NAME);
			KeyStore ks = KeyStore.getInstance(CLIENT_KEY_KEYSTORE_NAME);
			ks.load(this.getClass().getClassLoader().getResourceAsStream(CLIENT_KEY_STORE), CLIENT_KEY_STORE_PASSWORD
					.toCharArray());
			TrustManager[] tm = { new ServerTrustingTrustManager(ks) };
			kmf.init(ks, CLIENT_KEY_STORE_PASSWORD.toCharArray());
			sc.init(kmf.getKeyManagers(), tm, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sc;
	}
}
