/*
 * Runs the app's screen flow from one launch intent: each pass builds the activity named by the
 * pending intent, lets the paused main looper advance, then takes the next activity the
 * application asked to start, until the time budget runs out.
 */
package com.talletro.icam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test of the suite: runs the app in Robolectric as Android
 * starts it (ICamApplication.onCreate, then the manifest's launcher activity) and logs each screen
 * that opens. The server comes from SharedPreferences spConfig/serverPath, written from -Dserver.
 * -Dseconds says how long the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String server = System.getProperty("server");
		if (server != null) {
			app.getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit().putString("serverPath", server).commit();
		}
		// The default is 15 seconds, so the loop ends 15000 ms from now.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (System.currentTimeMillis() < end) {
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("Screen opened: " + screen.getName());
				Robolectric.buildActivity(screen, next).setup();
			}
			// The real sleep lets the wall-clock budget pass, and idleFor moves the looper by the
			// same 100 ms so that posted delays fire.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// This is null when no screen started another one, and then the next pass only waits.
			next = shadowOf(app).getNextStartedActivity();
		}
	}
}
