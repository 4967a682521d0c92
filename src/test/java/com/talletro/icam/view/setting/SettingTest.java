/*
 * Robolectric tests of the account-security screens: changing the password, the forgotten-password
 * choice, the digit PIN screens, the gesture-pattern screens, and the drawer's function settings
 * that switch these locks on and off. Before every test the stub cloud is started and the "demo"
 * user is signed in. The lock state lives in the "spConfig" preferences, under keys made of that
 * user's uuid plus a suffix, so uuid has to be read after signIn. setPin writes that state
 * directly, so a lock screen can be tested without first passing through the setting screen.
 * loggedOut checks the two signs of a forced logout together.
 */
package com.talletro.icam.view.setting;

import static com.talletro.icam.AppTestSupport.awaitNext;
import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.pump;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.signIn;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.view.login.ForgetMailActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.start.StartActivity;
import com.talletro.icam.view.widget.Lock9View;

import cloudstub.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the same preferences the app's screens read and write. The tests read results from
	 * them and seed lock state into them.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("spConfig", 0);
	/**
	 * This is the signed-in user's uuid. Every lock key is this uuid plus a suffix, so lock state
	 * stored under one user is never read for another.
	 */
	private String uuid;
	/**
	 * This is the intent signIn returned for the main screen. It is reused later to build
	 * MainActivity with the same extras.
	 */
	private Intent mainScreen;

	/**
	 * Runs before each test, so every test begins signed in as demo with the password demo1234,
	 * whatever an earlier test did.
	 */
	@Before
	public void signedIn() throws Exception {
		AppTestSupport.startCloud();
		mainScreen = signIn("demo", "demo1234");
		uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
	}

	/**
	 * Runs once after all tests of the class, not after each one.
	 */
	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	/**
	 * Fills the old, new and repeated fields in that order, then presses confirm. All the checks
	 * run on that click, so each call is one complete attempt.
	 */
	private void change(ChangePwdActivity a, String old, String fresh, String again) {
		type(a, R.id.et_old_pwd, old);
		type(a, R.id.et_new_pwd, fresh);
		type(a, R.id.et_new_pwd_again, again);
		a.findViewById(R.id.btn_sure).performClick();
	}

	/**
	 * Switches the lock on with the given code for the current uuid and clears isLoginOut, so a
	 * later loggedOut() reflects only what the screen under test did. commit writes synchronously,
	 * so the values are in place before that screen reads them.
	 */
	private void setPin(String pin) {
		sp.edit().putBoolean(uuid + "_is_gesture_protect", true).putString(uuid + "_gesture_pwd", pin).putBoolean("isLoginOut", false).commit();
	}

	private boolean loggedOut() {
		Intent next = nextStarted(LoginActivity.class);
		// This is true only when both signs are present: the app recorded isLoginOut, and it
		// started the login screen with the clear-task bit set. The bitwise AND is nonzero only if
		// that bit is on in the intent's flags.
		return sp.getBoolean("isLoginOut", false) && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
	}

	@Test
	public void changesThePasswordAfterItsChecksAndTheNewOneLogsIn() throws Exception {
		ICamGlobal.getInstance().initSip();
		ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// A wrong old password is refused by the server, and the refusal shows in the
		// tv_right_mark label rather than in a toast.
		change(a, "demo9999", "garden99", "garden99");
		assertEquals(app.getString(R.string.socket_invalid_appsecret), text(a, R.id.tv_right_mark));
		// The old password is right but the two new entries differ, so the attempt is rejected
		// with a toast.
		change(a, "demo1234", "garden99", "garden98");
		assertEquals(app.getString(R.string.setting_pwd_not_equal), ShadowToast.getTextOfLatestToast());
		// A new password equal to the phone number is refused.
		change(a, "demo1234", "8613800000000", "8613800000000");
		assertEquals(app.getString(R.string.setting_pwd_equal_phonenum), ShadowToast.getTextOfLatestToast());
		// Five characters are refused as too short or too simple, even with both letters and
		// digits.
		change(a, "demo1234", "abc12", "abc12");
		assertEquals(app.getString(R.string.pwd_small_or_simple), ShadowToast.getTextOfLatestToast());
		// None of the rejected attempts may lead anywhere: after half a second of pumping, no
		// activity has been started.
		pump(500);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Cleared here, so the assertion after the valid change proves that this change set the
		// flag again.
		ICamGlobal.isRegisterAccount = false;
		// The valid change logs the user out, and afterwards the new password signs in.
		change(a, "demo1234", "garden99", "garden99");
		// Uses peek rather than get, so the queued login intent stays in place for loggedOut() to
		// read.
		pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(ICamGlobal.isRegisterAccount);
		assertTrue(loggedOut());
		signIn("demo", "garden99");
	}

	@Test
	public void forgetLinkOffersPhoneOrMail() {
		ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		a.findViewById(R.id.ll_forget_pwd).performClick();
		// The forget link opens a list dialog. Item 1 is the mail way, and picking it starts
		// ForgetMailActivity.
		ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		shadowOf(ways).performItemClick(1);
		nextStarted(ForgetMailActivity.class);
	}

	@Test
	public void setsAPinEnteredTwiceAndRemovesItWithTheStoredOne() {
		Activity set = Robolectric.buildActivity(GridPwdActivity.class).setup().get();
		// The hidden field takes all four digits at once. The first entry turns the title into the
		// request for a second entry.
		type(set, R.id.editHide, "1234");
		assertEquals(app.getString(R.string.digital_second_pwd), text(set, R.id.txtTitle));
		// A differing second entry shows the no-match toast. The two entries that follow show the
		// screen starting over from a first entry.
		type(set, R.id.editHide, "4321");
		assertEquals(app.getString(R.string.digital_no_match), ShadowToast.getTextOfLatestToast());
		// The same PIN entered twice is stored with the lock flag on, and the screen finishes with
		// RESULT_OK.
		type(set, R.id.editHide, "1234");
		type(set, R.id.editHide, "1234");
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(sp.getBoolean(uuid + "_is_gesture_protect", false));
		assertEquals("1234", sp.getString(uuid + "_gesture_pwd", null));

		// The cancelPwd extra switches the same screen to removal mode, which asks for the stored
		// PIN once.
		Intent cancel = new Intent(app, GridPwdActivity.class).putExtra("cancelPwd", true);
		Activity remove = Robolectric.buildActivity(GridPwdActivity.class, cancel).setup().get();
		// A wrong PIN shows an error toast and leaves the screen open.
		type(remove, R.id.editHide, "9999");
		assertEquals(app.getString(R.string.digital_pwd_error), ShadowToast.getTextOfLatestToast());
		assertFalse(remove.isFinishing());
		// The right PIN switches the lock off and stores an empty code rather than removing the
		// key. The null default of getString would tell those two cases apart.
		type(remove, R.id.editHide, "1234");
		assertTrue(remove.isFinishing());
		assertFalse(sp.getBoolean(uuid + "_is_gesture_protect", true));
		assertEquals("", sp.getString(uuid + "_gesture_pwd", null));

		// Forgotten PIN: confirming the dialog forces a logout and also switches the lock off.
		setPin("1234");
		remove = Robolectric.buildActivity(GridPwdActivity.class, cancel).setup().get();
		remove.findViewById(R.id.tv_forget_pwd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(loggedOut());
		assertFalse(sp.getBoolean(uuid + "_is_gesture_protect", true));
	}

	/**
	 * The drawer's function settings set a PIN; the next start asks for it; the pattern row leaves it when
	 * its screen is left; the PIN row removes it. With no lock the pattern row starts nothing.
	 */
	@Test
	public void pinSetFromTheDrawerIsAskedAtTheNextStartAndRemovedThere() throws Exception {
		// The main screen is built with the signed-in intent. Whatever it started is then cleared,
		// so the next check sees only what the drawer click starts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get();
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.tv_fun_setting).performClick();
		Activity settings = Robolectric.buildActivity(FunctionSettingActivity.class, nextStarted(FunctionSettingActivity.class)).setup().get();
		CheckBox pin = settings.findViewById(R.id.ck_grid_pwd), pattern = settings.findViewById(R.id.ck_gesture_pwd);
		// With no lock set, tapping the pattern box leaves it unchecked and starts nothing.
		pattern.performClick();
		assertFalse(pattern.isChecked());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The PIN row starts GridPwdActivity for a result. Once the PIN has been entered twice,
		// both boxes read checked.
		settings.findViewById(R.id.ll_grid_pwd).performClick();
		pinScreen(settings, false, "2580", "2580");
		assertTrue(pin.isChecked() && pattern.isChecked());

		// A fresh start runs StartActivity and then main, and main asks for the PIN through
		// GridPwdCheckActivity.
		Robolectric.buildActivity(StartActivity.class).setup();
		Robolectric.buildActivity(MainActivity.class, awaitNext(MainActivity.class)).setup();
		Activity lock = Robolectric.buildActivity(GridPwdCheckActivity.class, nextStarted(GridPwdCheckActivity.class)).setup().get();
		type(lock, R.id.editHide, "2580");
		assertTrue(lock.isFinishing());

		// Tapping the checked pattern box starts the cancel screen. Returning RESULT_CANCELED from
		// it leaves the box checked.
		pattern.performClick();
		Intent cancel = nextStarted(GesturePwdCancelActivity.class);
		shadowOf(settings).receiveResult(cancel, Activity.RESULT_CANCELED, null);
		assertTrue(pattern.isChecked());
		// The PIN row in removal mode takes the PIN once and clears both boxes.
		pin.performClick();
		pinScreen(settings, true, "2580");
		assertFalse(pin.isChecked() || pattern.isChecked());
		assertEquals("", sp.getString(uuid + "_gesture_pwd", null));
	}

	/** Runs the PIN screen that the settings started for its result with the entries, and hands its result back. */
	private static void pinScreen(Activity settings, boolean cancelPwd, String... entries) {
		Intent request = nextStarted(GridPwdActivity.class);
		// The fallback value is the opposite of the expected one, so a missing extra fails this
		// check in either mode.
		assertEquals(cancelPwd, request.getBooleanExtra("cancelPwd", !cancelPwd));
		Activity screen = Robolectric.buildActivity(GridPwdActivity.class, request).setup().get();
		for (String entry : entries) {
			type(screen, R.id.editHide, entry);
		}
		// Hands the screen's own result code back to the settings screen with the request intent,
		// as a real return would.
		shadowOf(settings).receiveResult(request, shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void pinLockLogsOutAfterFiveWrongPinsAndNeedsAStoredPin() {
		setPin("2580");
		Activity lock = Robolectric.buildActivity(GridPwdCheckActivity.class).setup().get();
		// After four wrong entries the title warns that one try is left, and no screen has started
		// yet.
		for (int i = 1; i <= 4; i++) {
			type(lock, R.id.editHide, "0000");
		}
		assertEquals(app.getString(R.string.digital_last_input), text(lock, R.id.txtTitle));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The fifth wrong entry shows the relogin toast and forces a logout, while the stored PIN
		// itself is kept.
		type(lock, R.id.editHide, "0000");
		assertEquals(app.getString(R.string.digital_relogin), ShadowToast.getTextOfLatestToast());
		assertTrue(loggedOut());
		assertEquals("2580", sp.getString(uuid + "_gesture_pwd", null));

		// With the code key removed but the lock flag still on, the check screen shows the not-set
		// toast and finishes at once.
		sp.edit().remove(uuid + "_gesture_pwd").commit();
		lock = Robolectric.buildActivity(GridPwdCheckActivity.class).setup().get();
		assertEquals(app.getString(R.string.gesture_not_set), ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void gestureLocksTakeTheRightPatternAndLogOutAfterFiveWrongOnes() {
		// Drawing nodes 1, 2, 3 and 5 matches the stored string "1235", so the pattern is compared
		// as the digits of its node numbers.
		setPin("1235");
		// On the right pattern the cancel screen switches the lock off and finishes with
		// RESULT_OK.
		Activity cancel = Robolectric.buildActivity(GesturePwdCancelActivity.class).setup().get();
		draw(cancel, 1, 2, 3, 5);
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
		assertFalse(sp.getBoolean(uuid + "_is_gesture_protect", true));

		setPin("1235");
		// On the right pattern the check screen finishes.
		Activity check = Robolectric.buildActivity(GesturePwdCheckActivity.class).setup().get();
		draw(check, 1, 2, 3, 5);
		assertTrue(check.isFinishing());

		// Both screens keep the same five-try rule. After four wrong patterns, each shows its own
		// message formatted with 1 try left. The fifth wrong pattern logs out and switches the
		// lock off.
		for (Class<? extends Activity> screen : new Class[] { GesturePwdCancelActivity.class, GesturePwdCheckActivity.class }) {
			setPin("1235");
			Activity lock = Robolectric.buildActivity(screen).setup().get();
			for (int i = 1; i <= 4; i++) {
				// The pattern 7-8-9 shares no node with the stored pattern.
				draw(lock, 7, 8, 9);
			}
			assertEquals(String.format(app.getString(screen == GesturePwdCheckActivity.class ? R.string.gesture_last_time
					: R.string.gesture_try_times), 1), text(lock, R.id.tv_info));
			draw(lock, 7, 8, 9);
			assertTrue(loggedOut());
			assertFalse(sp.getBoolean(uuid + "_is_gesture_protect", true));
		}
	}

	/** Draws a pattern through the numbered nodes (1-9, row by row) of the lock view. */
	private static void draw(Activity screen, int... nodes) {
		Lock9View lock = screen.findViewById(R.id.lockView);
		// The view is taken as a 3x3 grid of equal cells across its width. Node n sits in column
		// (n-1)%3 and row (n-1)/3, and is touched at the centre of its cell. For node 5 on a
		// 300-pixel view: the cell is 100, column and row are both 1, so x = y = 150. The rows use
		// the same cell size, so the view is assumed to be square.
		float cell = lock.getWidth() / 3f;
		// Every event uses this single timestamp as both its down time and its event time.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < nodes.length; i++) {
			float x = cell * ((nodes[i] - 1) % 3) + cell / 2, y = cell * ((nodes[i] - 1) / 3) + cell / 2;
			// The first node presses down and each later node is a move. The last node is followed
			// by an up at the same point, which ends the pattern.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lock.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
			if (i == nodes.length - 1) {
				lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
