package com.talletro.icam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import cloudstub.CloudServer;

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

	/** The intent of the next screen started, which must be of the given class. */
	public static Intent nextStarted(Class<? extends Activity> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Opens the next started screen, which must be of the given class. */
	public static <T extends Activity> T openNext(Class<T> screen) {
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}
}
