/*
 * Robolectric tests of the start (splash) screen. They cover which server it uses, where it goes
 * after the splash, automatic login from saved credentials, the French logo, and the external
 * start action that logs a gateway in. Each test starts the stub cloud again. start() clears the
 * queue of started activities before building StartActivity, so awaitNext sees only the screen
 * that this start opened.
 */
package com.talletro.icam.view.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cloudstub.CloudServer;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamApplication;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.main.MainActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** the one key the saved password is kept under (placeholder of the code) */
	static final String KEY = "PASSWORD_KEY_PLACEHOLDER";
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences sp;
	/**
	 * This is the port the stub cloud listens on, used to build the expected server addresses.
	 */
	private int port;

	@Before
	public void cloud() throws Exception {
		port = AppTestSupport.startCloud();
		sp = app.getSharedPreferences("spConfig", 0);
	}

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	/** Starts the app's first screen and waits for the screen it goes on to. */
	private void start(Intent intent, Class<? extends Activity> next) throws InterruptedException {
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(StartActivity.class, intent).setup();
		AppTestSupport.awaitNext(next);
	}

	/**
	 * The manifest's launcher start, in the app's own Application: the server V3_SERVER names is used
	 * unless the user switched servers. Logged out, the start goes to the login screen; the reply's
	 * alias step runs with the base's empty user, no crash.
	 */
	@Test
	public void serverLookupAppliedUnlessSwitchedAndLoggedOutGoesToLogin() throws Exception {
		assertEquals(ICamApplication.class, app.getClass());
		// The launcher intent resolves through the manifest to StartActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		AppTestSupport.setServer("localhost:" + port);
		start(launch, LoginActivity.class);
		assertEquals("127.0.0.1:" + port, ICamGlobal.getInstance().getServerPath());
		assertEquals("", JPushInterface.getAlias(app));
		// Once the user has switched servers, the stored name is kept exactly as given.
		sp.edit().putBoolean("isSwitchServer", true).commit();
		start(null, LoginActivity.class);
		assertEquals("localhost:" + port, ICamGlobal.getInstance().getServerPath());
	}

	/** What the login screen saved logs in at the next start; a refused login goes to the login screen. */
	@Test
	public void autoLoginOpensMainAndFailedLoginOpensLogin() throws Exception {
		// Signing in through the login screen saves the credentials, and the next start logs in
		// straight to main with auto-login on.
		AppTestSupport.signIn("demo", "demo1234");
		start(null, MainActivity.class);
		assertTrue(sp.getBoolean("isAutoLogin", false));
		// Replaces the saved password with a wrong one, encrypted with the same KEY, so the server
		// refuses the automatic login.
		sp.edit().putString("password", Utils.encrypt("demo9999", KEY)).commit();
		start(null, LoginActivity.class);
	}

	/**
	 * The splash's 1 s end waits for the auto-login's own reply, not the server lookup's: when it
	 * ends first, a login the server then refuses goes to the login screen only.
	 */
	@Test
	public void splashEndingBeforeTheLoginReplyWaitsForIt() throws Exception {
		AppTestSupport.signIn("demo", "demo1234");
		// The saved password is wrong, so the server will refuse the automatic login once its
		// reply arrives.
		sp.edit().putString("password", Utils.encrypt("demo9999", KEY)).commit();
		AppTestSupport.setServer("localhost:" + port);
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(StartActivity.class).setup();
		// the lookup's reply (naming 127.0.0.1) has come and the auto-login has just been sent
		AppTestSupport.pumpUntil(() -> ICamGlobal.getInstance().getServerPath().startsWith("127.0.0.1"));
		// Runs the 1 s splash timer to its end before the login reply has arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppTestSupport.awaitNext(LoginActivity.class);
		// Pumping one more second proves that nothing else is started after the login screen.
		AppTestSupport.pump(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** On a device in France the start screen shows the French logo and text in place of the logo and name. */
	@Test
	@Config(qualifiers = "fr-rFR")
	public void frenchDeviceShowsTheFrenchLogo() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The fr-rFR qualifiers select the French resources. The usual logo and name are GONE, not
		// merely invisible.
		assertEquals(View.VISIBLE, start.findViewById(R.id.french_start_icam).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.tv_french_start_logo).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.start_logo).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.tv_logo_name).getVisibility());
		// With nobody logged in, the French splash still goes on to login.
		AppTestSupport.awaitNext(LoginActivity.class);
	}

	/** The action com.talletro.icam.start logs a gateway in with the id and encrypted password it carries. */
	@Test
	public void externalActionLogsTheGatewayIn() throws Exception {
		Intent action = new Intent("com.talletro.icam.start").setPackage(app.getPackageName());
		// The action resolves to StartActivity within the app's own package.
		assertEquals(StartActivity.class.getName(), app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
		// The extra key is spelled "accuontName", exactly as the app reads it. The saved name gets
		// the sr- prefix.
		start(new Intent(action).putExtra("accuontName", "50294d000001").putExtra("password", Utils.encrypt("54586a6b9ac9ce7c", KEY)),
				MainActivity.class);
		assertEquals("sr-50294d000001", sp.getString("accuontName", null));
		assertEquals("100003", JPushInterface.getAlias(app));
		// The same action without the extras goes to login and shows the empty-fields toast.
		start(action, LoginActivity.class);
		assertEquals(app.getString(R.string.login_username_password_not_null), ShadowToast.getTextOfLatestToast());
	}
}
