/*
 * Robolectric tests for the gateway login screen. A local gateway server is started once for the
 * class and answers the screen's UDP search, while a cloud server is restarted for each test.
 * System properties point the app's search at the gateway's host and UDP port, so they must be set
 * before any screen opens. Unlike the account login helper, login here only taps the button, and
 * each test waits on its own for the result.
 */
package com.talletro.icam.view.login;

import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cloudstub.CloudServer;
import gateway.GatewayServer;

import com.barcode.decode.CaptureActivity;
import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.lan.LanDeviceActivity;
import com.talletro.icam.view.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginV5Test {
	/**
	 * Shared by all tests in the class; it is started in startGateway and closed in stop.
	 */
	private static GatewayServer gateway;

	/** The gateway stand-in answers the search with the gateway whose cloud account is sr-50294d000001. */
	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new GatewayServer("127.0.0.1", 0, 0, 0, "50294D000001:gw123456", "stubs/gateway/gateway.jks");
		System.setProperty("wan.searchHost", "127.0.0.1");
		// The UDP port is whatever the system gave the gateway's socket, read back here for the
		// app.
		System.setProperty("wan.searchPort", "" + gateway.udp.getLocalPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		gateway.close();
		System.clearProperty("wan.searchPort");
		CloudServer.stop();
	}

	@Before
	public void cloud() throws Exception {
		// Only the cloud server is renewed for each test; the gateway keeps running.
		AppTestSupport.startCloud();
	}

	private static LoginV5Activity open() {
		return Robolectric.buildActivity(LoginV5Activity.class).setup().get();
	}

	private static void login(Activity a, String id, String pwd) throws InterruptedException {
		type(a, R.id.et_username, id);
		type(a, R.id.et_pwd, pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void searchedGatewayTappedFillsTheIdAndLogsIn() throws Exception {
		LoginV5Activity v5 = open();
		assertEquals(v5.getString(R.string.login), text(v5, R.id.titlebar_title));
		ListView list = v5.findViewById(R.id.lv_gateway);
		// The adapter is set only once the search answer arrives.
		AppTestSupport.pumpUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		EditText id = v5.findViewById(R.id.et_username);
		// Tapping the found gateway fills in its id in upper case.
		assertEquals("50294D000001", id.getText().toString());
		login(v5, id.getText().toString(), "gw123456");
		Intent main = AppTestSupport.awaitNext(MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("spConfig", 0);
		// The account saved for a gateway is "sr-" plus the id in lower case.
		assertEquals("sr-50294d000001", sp.getString("accuontName", null));
		// The saved password is not the one typed; it decrypts to the fixed value checked here.
		assertEquals("54586a6b9ac9ce7c", Utils.decrypt(sp.getString("password", ""), "PASSWORD_KEY_PLACEHOLDER"));
	}

	@Test
	public void emptyIdShakesWrongLengthAndUnknownGatewayAreToldHiddenLanLogin() throws Exception {
		LoginV5Activity v5 = open();
		type(v5, R.id.et_pwd, "gw123456");
		v5.findViewById(R.id.btn_login).performClick();
		// An empty id sends nothing and sets a shake animation on the id field.
		assertNotNull(v5.findViewById(R.id.et_username).getAnimation());
		// Only 11 characters where the gateway id has 12, so it is refused on the spot with a
		// toast.
		login(v5, "50294d00001", "gw123456");
		assertEquals(v5.getString(R.string.login_input_getway_id), ShadowToast.getTextOfLatestToast());
		login(v5, "50294d000009", "gw123456");
		String first = v5.getString(R.string.login_with_v5_client_first);
		// A well-formed but unknown id needs a reply over the network, so the toast comes later.
		AppTestSupport.pumpUntil(() -> first.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(first, ShadowToast.getTextOfLatestToast());
		// This id and password pair opens the LAN device screen instead of logging in.
		login(v5, "TalletroLan", "talletrolan");
		AppTestSupport.nextStarted(LanDeviceActivity.class);
	}

	/** Touching the id field's scan icon opens the scanner; its result, as Android returns it, fills the id. */
	@Test
	public void scannedCodeFillsTheId() throws Exception {
		LoginV5Activity v5 = open();
		EditText id = v5.findViewById(R.id.et_username);
		// Touches just inside the right padding, where the field's scan icon sits, near the top
		// edge; only ACTION_UP is sent.
		int x = id.getWidth() - id.getPaddingRight() - 2;
		id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		ShadowActivity.IntentForResult scan = shadowOf(v5).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(LoginV5Activity.REQUEST_CODE_SCAN_V5, scan.requestCode);
		// The "ihome-gw:" prefix is dropped and the rest is put in upper case:
		// "ihome-gw:50294d000001" gives "50294D000001".
		AppTestSupport.scan(v5, scan.intent, "ihome-gw:50294d000001");
		assertEquals("50294D000001", id.getText().toString());
	}
}
