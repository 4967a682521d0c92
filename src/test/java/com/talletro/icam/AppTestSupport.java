/*
 * Static helpers shared by the screen tests, built in layers. setServer writes the server both to
 * the spConfig preference and to ICamGlobal. pump and pumpUntil alternate real sleeps, which let
 * background threads run, with advancing the main looper; settle and awaitNext rest on them. The
 * screen helpers combine these; for example, signIn types into the login fields, clicks, waits for
 * the login screen to finish and checks the screen it started.
 */
package com.talletro.icam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.barcode.decode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.login.LoginV5Activity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.http.HttpPostUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cloudstub.CloudServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the screen tests share: the cloud stand-in on this machine, set as the app's server the
 * way the app reads it, running the main looper while background work finishes, following the
 * screen that an activity starts, and the user's own steps (typing, tapping, pulling a list,
 * signing in and out, scanning a code, a Wi-Fi change).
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
		// commit writes before returning, so a screen built next reads the new value. ICamGlobal
		// is set as well, for code that is already running.
		RuntimeEnvironment.getApplication().getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit()
				.putString("serverPath", hostAndPort).commit();
		ICamGlobal.getInstance().setServerPathToLib(hostAndPort);
	}

	/** Runs the main looper, with its clock, for about the given time. */
	public static void pump(int millis) throws InterruptedException {
		// Time passes in 50 ms steps, so 120 ms runs three steps (150 ms) and 0 runs none. Each
		// step sleeps for real, then moves the looper's clock by the same 50 ms.
		for (int waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s (a first HTTPS request is slow). */
	public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make up the 10 s. The condition is checked before each round, so one
		// that is already true returns at once.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			pump(50);
		}
		// Checked once more so that a condition met in the last round still passes.
		if (!done.getAsBoolean()) {
			fail("still waiting after 10 s");
		}
	}

	/** Lets the app's queued AsyncTasks (the database work of the screens) finish, and runs their results. */
	public static void settle() throws InterruptedException {
		for (int round = 0; round < 3; round++) { // a result may queue the next task
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks in order, so this marker counts down only after the tasks
			// queued before it; idle then runs their results on the main looper.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			pumpUntil(() -> done.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next screen to be started, which must be of the given class, and gives its intent. */
	public static Intent awaitNext(Class<? extends Activity> screen) throws InterruptedException {
		// peek leaves the intent queued, so nextStarted can still take it.
		pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextStarted(screen);
	}

	/** The intent of the next screen started, which must be of the given class. */
	public static Intent nextStarted(Class<? extends Activity> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Compared by class name. With no screen started the name is null, and the assertion fails
		// instead of throwing NullPointerException.
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Waits for the next screen to be started, which must be of the given class, and opens it. */
	public static <T extends Activity> T openNext(Class<T> screen) throws InterruptedException {
		// Builds the activity from the started intent, so its extras arrive, and setup runs it
		// through to resumed.
		return Robolectric.buildActivity(screen, awaitNext(screen)).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view and runs the app until a message shows; its text. */
	public static String clickToast(Activity a, int id) throws InterruptedException {
		// Reset first, so only a message shown after this click counts.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		pumpUntil(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Pulls the list down from its top and lets go. */
	/** Opens the screen's country picker and picks the country at that position. */
	public static void pickCountry(Activity a, int position) {
		// Takes the picker to be the latest dialog after the click, and passes the position as
		// both position and row id.
		a.findViewById(R.id.image_country).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).performItemClick(null, position, position);
	}

	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 8; i++) {
			// Makes eight moves 50 ms apart, each 112 px lower: y goes 122, 234 and on to 906,
			// where the finger lifts at t + 450.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, 10 + i * 112, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 50, 906, 0));
	}

	/** A request straight to the stand-in at the app's server, as another user's app would send it. */
	public static JSONObject cloud(RouteApiType api, HashMap<String, String> params) throws Exception {
		return new JSONObject(HttpPostUtil.executeRequest("https://" + ICamGlobal.getInstance().getServerPath() + api.getmURL(), params));
	}

	/**
	 * Signs in on the login screen as the user does (the password remembered) against the server
	 * in spConfig/serverPath, and returns the intent of the main screen it starts. A user still
	 * signed in is signed out first, as the login screen would otherwise sign that user in again.
	 */
	public static Intent signIn(String account, String password) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// isLoginOut defaults to true, so a fresh install counts as signed out.
		if (!app.getSharedPreferences("spConfig", Context.MODE_PRIVATE).getBoolean("isLoginOut", true)) {
			signOut(Robolectric.buildActivity(MainActivity.class).setup().get());
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_num, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing marks the sign-in as done.
		pumpUntil(login::isFinishing);
		return nextStarted(MainActivity.class);
	}

	/** Signs in a gateway on the V5 login screen, and returns the intent of the main screen it starts. */
	public static Intent signInGateway(String id, String password) throws InterruptedException {
		LoginV5Activity v5 = Robolectric.buildActivity(LoginV5Activity.class).setup().get();
		type(v5, R.id.et_username, id);
		type(v5, R.id.et_pwd, password);
		v5.findViewById(R.id.btn_login).performClick();
		// Unlike signIn, this signs no earlier user out, and it waits for the main screen to
		// start.
		return awaitNext(MainActivity.class);
	}

	/** Signs out on the main screen as the user does (logout, confirmed); the login screen is started. */
	public static void signOut(MainActivity main) {
		main.findViewById(R.id.tv_logout).performClick();
		// Takes the latest dialog to be the logout confirmation. The login screen must already be
		// started when this returns, since nextStarted does not wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		nextStarted(LoginActivity.class);
	}

	/** The scanner, started by the screen with the request, reads a QR code holding the text and returns it. */
	public static void scan(Activity screen, Intent request, String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Draws black where the code has a module and white elsewhere, on a 240 by 240
				// image.
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File png = File.createTempFile("qrcode", ".png");
		png.deleteOnExit();
		ImageIO.write(image, "png", png);
		// Points the scanner at the image file through this property. The property is cleared in
		// finally, so a later scan cannot read a stale path.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());
		try {
			ShadowActivity capture = shadowOf(Robolectric.buildActivity(CaptureActivity.class, request).setup().get());
			// The scanner's result code and intent reach the screen as if its
			// startActivityForResult had returned.
			shadowOf(screen).receiveResult(request, capture.getResultCode(), capture.getResultIntent());
		} finally {
			System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
		}
	}

	/** The system's broadcast of a Wi-Fi change: connected to the network, or disconnected. */
	public static Intent wifiChange(String ssid, boolean connected) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The NetworkInfo is Wi-Fi with subtype 0, and it is available and connected only when
		// connected is true.
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected,
						connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Has plain HttpsURLConnection (the update download, the extra route library) trust the
	 * stand-in's certificate, as a device does once that certificate is installed on it.
	 */
	public static void trustCloud() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/cloud/server.p12")) {
			// The PKCS12 file holds the certificate that becomes the only trust anchor.
			keys.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		// Sets the default for every HttpsURLConnection made afterwards in this JVM. Clients built
		// by HttpClientHelper use their own socket factory, so it does not affect them.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}
}
