package com.talletro.icam.view.lan;

import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.pump;
import static com.talletro.icam.AppTestSupport.pumpUntil;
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
import android.net.wifi.WifiInfo;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.device.setting.WifiSettingActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.login.LoginV5Activity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LanTest {
	private static final String CAM1 = "cmic01aa001122334455", CAM2 = "cmic02aa00112233aabb";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences spLan = app.getSharedPreferences("spLanConfig", Context.MODE_PRIVATE);

	@Before
	public void wifiOn() {
		wifi(true);
		// Android hands a new receiver the last network state at once (a sticky broadcast)
		app.sendStickyBroadcast(networkChange("HomeNet"));
	}

	@Test
	public void searchListsScannedCamerasOnOpenPullAndWifiChange() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_num)).setText("*#lan6688#");
		login.findViewById(R.id.btn_login).performClick();
		nextStarted(LanDeviceActivity.class);
		LoginV5Activity v5 = Robolectric.buildActivity(LoginV5Activity.class).setup().get();
		((EditText) v5.findViewById(R.id.et_username)).setText("TalletroLan");
		((EditText) v5.findViewById(R.id.et_pwd)).setText("TalletroLan");
		v5.findViewById(R.id.btn_login).performClick();
		spLan.edit().putString(CAM2 + "_nick_name", "Porch").commit();
		Utils.saveBitmap(CAM1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), app);
		LanDeviceActivity lan = Robolectric.buildActivity(LanDeviceActivity.class, nextStarted(LanDeviceActivity.class)).setup().get();
		pump(500);
		assertEquals(0, adapter(lan).getCount());
		assertEquals(View.VISIBLE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		scan(lan, CAM1.toUpperCase());
		scan(lan, CAM2);
		assertEquals(2, adapter(lan).getCount());
		assertEquals(View.GONE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		assertEquals(app.getString(R.string.main_cmic01name) + "4455", nick(lan, 0));
		assertEquals(app.getString(R.string.main_cmic01name) + "4455", spLan.getString(CAM1 + "_nick_name", null));
		assertEquals("Porch", nick(lan, 1));
		View row = row(lan, 0);
		assertTrue(row.findViewById(R.id.ll_device_item).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
		Device cam = (Device) adapter(lan).getItem(0);
		assertEquals("127.0.0.1", cam.getIp());
		assertEquals(1, cam.getOnline());
		assertTrue(cam.getIs_history_video());

		spLan.edit().putString(CAM1 + "_nick_name", "Garden").commit();
		ListView list = lan.findViewById(R.id.lan_devices);
		touch(list, MotionEvent.ACTION_DOWN, 10, 5);
		touch(list, MotionEvent.ACTION_MOVE, 10, 600);
		touch(list, MotionEvent.ACTION_UP, 10, 600);
		pumpUntil(() -> "Garden".equals(nick(lan, 0)));
		assertEquals("Garden", nick(lan, 0));

		spLan.edit().putString(CAM1 + "_nick_name", "Yard").commit();
		app.sendBroadcast(networkChange("OfficeNet"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals("Garden", nick(lan, 0));
		pumpUntil(() -> "Yard".equals(nick(lan, 0)));
		assertEquals("Yard", nick(lan, 0));
	}

	@Test
	public void noWifiAndWrongQrIdShowTheirMessages() throws Exception {
		wifi(false);
		LanDeviceActivity lan = Robolectric.buildActivity(LanDeviceActivity.class).setup().get();
		assertEquals(app.getString(R.string.config_connect_wifi_first), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, lan.findViewById(R.id.tv_nodevice_hint).getVisibility());
		wifi(true);
		scan(lan, "cmic01aa0011223344");
		assertEquals(app.getString(R.string.config_error_deviceid), ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter(lan).getCount());
	}

	@Test
	public void playAndSettingsOpenTheirScreensAndSettingsWork() throws Exception {
		ActivityController<LanDeviceActivity> list = Robolectric.buildActivity(LanDeviceActivity.class).setup();
		LanDeviceActivity lan = list.get();
		scan(lan, CAM1);
		String defaultNick = nick(lan, 0);
		row(lan, 0).findViewById(R.id.btn_play).performClick();
		Intent play = nextStarted(PlayVideoActivity.class);
		assertEquals(CAM1, ((Device) play.getSerializableExtra("device")).getDid());
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup().destroy();
		row(lan, 0).findViewById(R.id.btn_device_setting).performClick();
		list.pause();
		LanDeviceSettingActivity set = Robolectric.buildActivity(LanDeviceSettingActivity.class,
				nextStarted(LanDeviceSettingActivity.class)).setup().get();
		assertEquals(CAM1.toUpperCase(), ((TextView) set.findViewById(R.id.tv_device_id)).getText().toString());

		EditText name = set.findViewById(R.id.et_device_name);
		pump(100);
		name.setText("");
		tapSave(name);
		assertNotNull(name.getAnimation());
		name.clearAnimation();
		name.setText(defaultNick);
		tapSave(name);
		assertNotNull(name.getAnimation());
		assertEquals(defaultNick, spLan.getString(CAM1 + "_nick_name", null));
		name.setText("Garage");
		tapSave(name);
		assertEquals(app.getString(R.string.setting_device_edit_meta_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Garage", spLan.getString(CAM1 + "_nick_name", null));
		list.resume();
		assertEquals("Garage", nick(lan, 0));

		set.findViewById(R.id.ll_video_invert).performClick();
		assertTrue(app.getSharedPreferences("spConfig", 0).getBoolean(CAM1 + "_video_invert", false));

		set.findViewById(R.id.ll_config_video_pwd).performClick();
		assertEquals(CAM1, ((Device) nextStarted(LanChangeVideoPwdActivity.class).getSerializableExtra("device")).getDid());

		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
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
		scan(lan, CAM1);
		Intent open = new Intent(app, LanChangeVideoPwdActivity.class).putExtra("device", (Device) adapter(lan).getItem(0));
		LanChangeVideoPwdActivity pwd = Robolectric.buildActivity(LanChangeVideoPwdActivity.class, open).setup().get();
		change(pwd, "123456", "cam2468");
		assertEquals(app.getString(R.string.common_change_pwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals("cam2468", spLan.getString(CAM1 + "_lan_video_pwd", null));
		assertTrue(pwd.isFinishing());

		pwd = Robolectric.buildActivity(LanChangeVideoPwdActivity.class, open).setup().get();
		TextView mark = pwd.findViewById(R.id.tv_right_mark);
		change(pwd, "123456", "cam1357");
		assertEquals(app.getString(R.string.socket_invalid_appsecret), mark.getText().toString());
		assertEquals(app.getString(R.string.common_change_pwd_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("cam2468", spLan.getString(CAM1 + "_lan_video_pwd", null));
		change(pwd, "cam2468", "123456");
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("", mark.getText().toString());
		assertEquals(app.getString(R.string.common_change_pwd_success), ShadowToast.getTextOfLatestToast());
	}

	/** Types the old password, leaves the field, types the new one twice and confirms. */
	private void change(Activity screen, String old, String fresh) throws Exception {
		EditText oldPwd = screen.findViewById(R.id.et_old_pwd);
		oldPwd.requestFocus();
		oldPwd.setText(old);
		screen.findViewById(R.id.et_new_pwd).requestFocus();
		((EditText) screen.findViewById(R.id.et_new_pwd)).setText(fresh);
		((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText(fresh);
		screen.findViewById(R.id.btn_sure).performClick();
		pump(700);
	}

	/** Scans a QR code holding the text with the scanner, whose result comes back to the list. */
	private void scan(Activity screen, String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		File png = File.createTempFile("qrcode", ".png");
		png.deleteOnExit();
		ImageIO.write(image, "png", png);
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());
		screen.findViewById(R.id.titlebar_add).performClick();
		Intent request = nextStarted(CaptureActivity.class);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
		shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		pump(500);
	}

	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}

	private Intent networkChange(String ssid) {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(ssid);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, true);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
				.putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the save icon at the right end of the name field. */
	private static void tapSave(EditText name) {
		float x = name.getWidth() - name.getPaddingRight() - 2;
		touch(name, MotionEvent.ACTION_DOWN, x, 5);
		touch(name, MotionEvent.ACTION_UP, x, 5);
	}

	private static Adapter adapter(LanDeviceActivity lan) {
		return ((HeaderViewListAdapter) ((ListView) lan.findViewById(R.id.lan_devices)).getAdapter()).getWrappedAdapter();
	}

	private static View row(LanDeviceActivity lan, int position) {
		return adapter(lan).getView(position, null, (ListView) lan.findViewById(R.id.lan_devices));
	}

	private static String nick(LanDeviceActivity lan, int position) {
		return ((TextView) row(lan, position).findViewById(R.id.tv_device_name)).getText().toString();
	}
}
