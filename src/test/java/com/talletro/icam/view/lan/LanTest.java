/*
 * Robolectric tests of the LAN camera screens: the LanDeviceActivity list of cameras found on the
 * local network, its per-camera settings screen and the video-password screen. Before each test,
 * wifi is reported connected through the ConnectivityManager shadow and a sticky wifi-change
 * broadcast; wifi can be switched off later through wifi. Cameras enter the list by scanning their
 * QR code through CaptureActivity, after which add polls the adapter until the camera is found on
 * the network. Nicknames live in the "spLanConfig" preferences under the id plus "_nick_name", and
 * rows are rebuilt through the unwrapped adapter to read what the list currently shows.
 */
package com.talletro.icam.view.lan;

import static com.talletro.icam.AppTestSupport.clickToast;
import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.pull;
import static com.talletro.icam.AppTestSupport.pump;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static com.talletro.icam.AppTestSupport.wifiChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.barcode.decode.CaptureActivity;
import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.device.setting.WifiSettingActivity;
import com.talletro.icam.view.login.LoginV5Activity;
import com.talletro.routelibrary.common.RouteApiType;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanTest {
	/**
	 * The default nickname of CAM1 ends with the id's last four characters, 4455.
	 */
	private static final String CAM1 = "cmic01aa001122334455", CAM2 = "cmic02aa00112233aabb";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written and read both by the tests and by the screens: nicknames and LAN video passwords are
	 * kept here.
	 */
	private final SharedPreferences spLan = app.getSharedPreferences("spLanConfig", Context.MODE_PRIVATE);

	@Before
	public void wifiOn() {
		wifi(true);
		// Android hands a new receiver the last network state at once (a sticky broadcast)
		app.sendStickyBroadcast(wifiChange("HomeNet", true));
	}

	@Test
	public void searchListsScannedCamerasOnOpenPullAndWifiChange() throws Exception {
		// Logging in on LoginV5Activity with the LAN credentials starts LanDeviceActivity, which
		// is then built from that intent.
		LoginV5Activity v5 = Robolectric.buildActivity(LoginV5Activity.class).setup().get();
		type(v5, R.id.et_username, "TalletroLan");
		type(v5, R.id.et_pwd, "TalletroLan");
		v5.findViewById(R.id.btn_login).performClick();
		// A nickname stored before the scan is used for CAM2 instead of a default.
		spLan.edit().putString(CAM2 + "_nick_name", "Porch").commit();
		// The thumbnail saved for CAM1 becomes its row's background.
		Utils.saveBitmap(CAM1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), app);
		LanDeviceActivity lan = Robolectric.buildActivity(LanDeviceActivity.class, nextStarted(LanDeviceActivity.class)).setup().get();
		pump(500);
		assertEquals(0, adapter(lan).getCount());
		assertEquals(View.VISIBLE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		// The upper-case id still lists the camera, since add compares ids ignoring case.
		add(lan, CAM1.toUpperCase());
		add(lan, CAM2);
		assertEquals(2, adapter(lan).getCount());
		assertEquals(View.GONE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		// With no stored nickname, CAM1 gets the cmic01 name resource plus its last four
		// characters, and that default is also saved to the preferences.
		assertEquals(app.getString(R.string.main_cmic01name) + "4455", nick(lan, 0));
		assertEquals(app.getString(R.string.main_cmic01name) + "4455", spLan.getString(CAM1 + "_nick_name", null));
		assertEquals("Porch", nick(lan, 1));
		View row = row(lan, 0);
		assertTrue(row.findViewById(R.id.ll_device_item).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
		Device cam = (Device) adapter(lan).getItem(0);
		// The listed camera carries the address it answered from, is online and reports history
		// video.
		assertEquals("127.0.0.1", cam.getIp());
		assertEquals(1, cam.getOnline());
		assertTrue(cam.getIs_history_video());

		spLan.edit().putString(CAM1 + "_nick_name", "Garden").commit();
		// Pulling the list to refresh rereads the nicknames, so the changed one appears once the
		// refresh completes.
		pull(lan.findViewById(R.id.lan_devices));
		pumpUntil(() -> "Garden".equals(nick(lan, 0)));
		assertEquals("Garden", nick(lan, 0));

		spLan.edit().putString(CAM1 + "_nick_name", "Yard").commit();
		// A wifi change to another network refreshes too, but not at once: 4900 ms after the
		// broadcast the old nickname still shows, and only later the new one.
		app.sendBroadcast(wifiChange("OfficeNet", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals("Garden", nick(lan, 0));
		pumpUntil(() -> "Yard".equals(nick(lan, 0)));
		assertEquals("Yard", nick(lan, 0));

		// a reply that also holds a device whose SIP account has no camera id lists the camera
		lan.DataReturn(true, RouteApiType.getAllDeviceInformation, new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("ip", "127.0.0.9").put("item", "<device><sipaccount>gateway@sip.lan.local</sipaccount></device>"))
				.put(new JSONObject().put("ip", "127.0.0.1").put("item", "<device><sipaccount>" + CAM1
						+ "@sip.lan.local</sipaccount><video_port>554</video_port><playback>1</playback></device>"))).toString());
		// The entry without a camera id is not listed, leaving only CAM1, whose nickname still
		// comes from the preferences.
		assertEquals(1, adapter(lan).getCount());
		assertEquals("Yard", nick(lan, 0));
	}

	@Test
	public void noWifiAndWrongQrIdShowTheirMessages() throws Exception {
		// With wifi off, opening the list toasts the connect-wifi hint and shows the empty-list
		// hint.
		wifi(false);
		LanDeviceActivity lan = Robolectric.buildActivity(LanDeviceActivity.class).setup().get();
		assertEquals(app.getString(R.string.config_connect_wifi_first), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		wifi(true);
		// An id two characters shorter than a camera id is refused with the device-id error, and
		// nothing is listed.
		scan(lan, "cmic01aa0011223344");
		assertEquals(app.getString(R.string.config_error_deviceid), ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter(lan).getCount());
	}

	@Test
	public void playAndSettingsOpenTheirScreensAndSettingsWork() throws Exception {
		ActivityController<LanDeviceActivity> list = Robolectric.buildActivity(LanDeviceActivity.class).setup();
		LanDeviceActivity lan = list.get();
		add(lan, CAM1);
		String defaultNick = nick(lan, 0);
		// The play button starts PlayVideoActivity with the row's Device; that activity is set up
		// and destroyed to check it opens on that intent.
		row(lan, 0).findViewById(R.id.btn_play).performClick();
		Intent play = nextStarted(PlayVideoActivity.class);
		assertEquals(CAM1, ((Device) play.getSerializableExtra("device")).getDid());
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup().destroy();
		row(lan, 0).findViewById(R.id.btn_device_setting).performClick();
		// Pausing the list before the settings screen lets the resume below refresh the row with
		// the name saved there.
		list.pause();
		LanDeviceSettingActivity set = Robolectric.buildActivity(LanDeviceSettingActivity.class,
				nextStarted(LanDeviceSettingActivity.class)).setup().get();
		assertEquals(CAM1.toUpperCase(), text(set, R.id.tv_device_id));

		EditText name = set.findViewById(R.id.et_device_name);
		pump(100);
		// An empty name is refused: an animation starts on the field and nothing is saved.
		name.setText("");
		tapSave(name);
		assertNotNull(name.getAnimation());
		name.clearAnimation();
		// The unchanged default name is refused the same way, and the stored nickname stays the
		// default.
		name.setText(defaultNick);
		tapSave(name);
		assertNotNull(name.getAnimation());
		assertEquals(defaultNick, spLan.getString(CAM1 + "_nick_name", null));
		// A new name is saved to the preferences with a success toast.
		name.setText("Garage");
		tapSave(name);
		assertEquals(app.getString(R.string.setting_device_edit_meta_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Garage", spLan.getString(CAM1 + "_nick_name", null));
		list.resume();
		assertEquals("Garage", nick(lan, 0));

		set.findViewById(R.id.ll_video_invert).performClick();
		// Tapping the invert row sets the id's "_video_invert" flag in "spConfig".
		assertTrue(app.getSharedPreferences("spConfig", 0).getBoolean(CAM1 + "_video_invert", false));

		set.findViewById(R.id.ll_config_video_pwd).performClick();
		assertEquals(CAM1, ((Device) nextStarted(LanChangeVideoPwdActivity.class).getSerializableExtra("device")).getDid());

		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// With wifi disabled, the first tap turns wifi on and toasts a wait message without
		// starting any screen; the second tap opens WifiSettingActivity of type "lan" for the
		// camera.
		wm.setWifiEnabled(false);
		set.findViewById(R.id.ll_wifi_setting).performClick();
		assertTrue(wm.isWifiEnabled());
		assertEquals(app.getString(R.string.setting_opening_wifi_waiting), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		set.findViewById(R.id.ll_wifi_setting).performClick();
		Intent wifiSetting = nextStarted(WifiSettingActivity.class);
		assertEquals("lan", wifiSetting.getStringExtra("type"));
		assertEquals(CAM1, ((Device) wifiSetting.getSerializableExtra("device")).getDid());
	}

	@Test
	public void videoPasswordChangesOnTheCameraAndWrongOldOnesAreRefused() throws Exception {
		LanDeviceActivity lan = Robolectric.buildActivity(LanDeviceActivity.class).setup().get();
		add(lan, CAM1);
		Intent open = new Intent(app, LanChangeVideoPwdActivity.class).putExtra("device", (Device) adapter(lan).getItem(0));
		LanChangeVideoPwdActivity pwd = Robolectric.buildActivity(LanChangeVideoPwdActivity.class, open).setup().get();
		// The default video password 123456 is changed to cam2468 and saved under
		// "_lan_video_pwd", and the screen then finishes by itself.
		assertEquals(app.getString(R.string.common_change_pwd_success), change(pwd, "123456", "cam2468"));
		assertEquals("cam2468", spLan.getString(CAM1 + "_lan_video_pwd", null));
		pumpUntil(pwd::isFinishing);

		pwd = Robolectric.buildActivity(LanChangeVideoPwdActivity.class, open).setup().get();
		TextView mark = pwd.findViewById(R.id.tv_right_mark);
		// Giving the old default again fails: the stored password stays cam2468, and the mark
		// beside the old field shows the invalid-secret text.
		assertEquals(app.getString(R.string.common_change_pwd_fail), change(pwd, "123456", "cam1357"));
		assertEquals(app.getString(R.string.socket_invalid_appsecret), mark.getText().toString());
		assertEquals("cam2468", spLan.getString(CAM1 + "_lan_video_pwd", null));
		// The right old password succeeds and empties the mark text while the mark stays visible.
		assertEquals(app.getString(R.string.common_change_pwd_success), change(pwd, "cam2468", "123456"));
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("", mark.getText().toString());
	}

	/** Types the old password, leaves the field, types the new one twice and confirms; the message shown. */
	private String change(Activity screen, String old, String fresh) throws Exception {
		screen.findViewById(R.id.et_old_pwd).requestFocus();
		type(screen, R.id.et_old_pwd, old);
		screen.findViewById(R.id.et_new_pwd).requestFocus();
		type(screen, R.id.et_new_pwd, fresh);
		type(screen, R.id.et_new_pwd_again, fresh);
		return clickToast(screen, R.id.btn_sure);
	}

	/** Taps the add button and scans a QR code holding the text with the scanner, whose result comes back to the list. */
	private static void scan(LanDeviceActivity lan, String text) throws Exception {
		lan.findViewById(R.id.titlebar_add).performClick();
		AppTestSupport.scan(lan, nextStarted(CaptureActivity.class), text);
	}

	/** Scans the camera's QR code; the list then shows the camera, found on the network. */
	private static void add(LanDeviceActivity lan, String did) throws Exception {
		scan(lan, did);
		// Finding the camera on the network is asynchronous, so the adapter is polled until a
		// row's id matches, ignoring case.
		pumpUntil(() -> {
			for (int i = 0; i < adapter(lan).getCount(); i++)
				if (did.equalsIgnoreCase(((Device) adapter(lan).getItem(i)).getDid()))
					return true;
			return false;
		});
	}

	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network is also made the active one; a disconnected one leaves no
		// active network.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the save icon at the right end of the name field. */
	private static void tapSave(EditText name) {
		// x lies two pixels left of where the right padding begins; for a field 300 wide with 20
		// of right padding that is 278. y is 5 pixels from the top.
		float x = name.getWidth() - name.getPaddingRight() - 2;
		// A down and an up at the same point make the tap.
		touch(name, MotionEvent.ACTION_DOWN, x, 5);
		touch(name, MotionEvent.ACTION_UP, x, 5);
	}

	private static Adapter adapter(LanDeviceActivity lan) {
		// The list wraps its adapter in a HeaderViewListAdapter, so the wrapped one is taken to
		// index camera rows from 0 without the header rows.
		return ((HeaderViewListAdapter) ((ListView) lan.findViewById(R.id.lan_devices)).getAdapter()).getWrappedAdapter();
	}

	private static View row(LanDeviceActivity lan, int position) {
		// A new row view is built each time, with no view to reuse, so it shows the adapter's
		// current data.
		return adapter(lan).getView(position, null, (ListView) lan.findViewById(R.id.lan_devices));
	}

	private static String nick(LanDeviceActivity lan, int position) {
		return ((TextView) row(lan, position).findViewById(R.id.tv_device_name)).getText().toString();
	}
}
