package com.talletro.icam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.main.MainActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: the cloud stand-in on this machine, set as the app's server the
 * way the app reads it, running the main looper while background requests finish, and following
 * the screen that an activity starts.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts a fresh cloud stand-in and points the app's setting spConfig/serverPath at it. */
	public static int startCloud() throws Exception {
		int port = CloudServer.start(0);
		setServer("127.0.0.1:" + port);
		return port;
	}

	public static void setServer(String hostAndPort) {
		RuntimeEnvironment.getApplication().getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit()
				.putString("serverPath", hostAndPort).commit();
	}

	/** Runs the main looper, with its clock, for about the given time. */
	public static void pump(int millis) throws InterruptedException {
		for (int waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the condition holds, for at most 10 s (a first HTTPS request is slow). */
	public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			pump(50);
		}
	}

	/** Waits for the next screen to be started, which must be of the given class, and gives its intent. */
	public static Intent awaitNext(Class<? extends Activity> screen) throws InterruptedException {
		pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextStarted(screen);
	}

	/** The intent of the next screen started, which must be of the given class. */
	public static Intent nextStarted(Class<? extends Activity> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/**
	 * Signs in on the login screen as the user does (the password remembered) against the server
	 * in spConfig/serverPath, and returns the intent of the main screen it starts.
	 */
	public static Intent signIn(String account, String password) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		ICamGlobal.getInstance().setServerPathToLib(app.getSharedPreferences("spConfig", Context.MODE_PRIVATE).getString("serverPath", null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.account_num)).setText(account);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		pumpUntil(login::isFinishing);
		return nextStarted(MainActivity.class);
	}

	/**
	 * Has plain HttpsURLConnection (the update download, the extra route library) trust the
	 * stand-in's certificate, as a device does once that certificate is installed on it.
	 */
	public static void trustCloud() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/cloud/server.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/** Opens the next started screen, which must be of the given class. */
	public static <T extends Activity> T openNext(Class<T> screen) {
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}
}
