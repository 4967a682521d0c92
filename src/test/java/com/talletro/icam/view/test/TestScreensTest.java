/*
 * Robolectric tests of the app's developer test screens. Each screen drives one part of the app's
 * libraries: cloud requests, LAN and multicast search, SIP calls, Wi-Fi setup, and OSS playback.
 * Before each test a stub cloud is started and a Wi-Fi network called "Home" is faked; after each
 * test the cloud is stopped. Replies are read from the log. reply() clears the log, clicks, waits
 * for the RouteLibrary line that starts with "The result is:" and returns it. logs() gathers the
 * messages of any tag, so a test can compare the calls a screen made.
 */
package com.talletro.icam.view.test;

import static com.talletro.icam.AppTestSupport.clickToast;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.widget.CameraHistorySeekBar;
import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.webrtc.ViEAndroidGLES20;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cloudstub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
	/**
	 * CAM is the demo account's camera. FREE_CAM starts out unbound, as the empty-uuid bind check
	 * in the flow-path test shows.
	 */
	static final String CAM = "cmic01aa001122334455", FREE_CAM = "cmic0143aca2134f788e";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the format the screens show dates in. Both sides format in the default time zone, so
	 * the comparisons match.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startCloud();
		wifi(true);
	}

	/**
	 * Unlike the other test classes, this stops the cloud after every test, not once per class.
	 */
	@After
	public void stopCloud() {
		CloudServer.stop();
	}

	/** The phone on the Wi-Fi "Home" (address 127.0.0.1), or on mobile data with Wi-Fi off. */
	void wifi(boolean on) throws Exception {
		wifi(on, "127.0.0.1");
	}

	/**
	 * Sets the active network to Wi-Fi or to mobile data and switches Wi-Fi to match. The
	 * connection info gets the given address, network id 3, a MAC address and the SSID Home. One
	 * scan result for Home, with a WPA2 capability string, lets the config screen find the access
	 * point.
	 */
	void wifi(boolean on, String address) throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf(info).setNetworkId(3);
		shadowOf(info).setMacAddress("a4:99:47:00:00:01");
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.BSSID = "00:11:22:33:44:55";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wifi).setScanResults(Collections.singletonList(home));
	}

	/**
	 * Builds, starts and resumes a screen with no intent extras.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void idle() {
		// Runs every main-looper task that is due now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button and returns what the server (or the LAN) answered its request. */
	static String reply(Activity a, int button) throws Exception {
		// Cleared first, so result() cannot pick up the reply to an earlier click.
		ShadowLog.clear();
		a.findViewById(button).performClick();
		AppTestSupport.pumpUntil(() -> result() != null);
		// The extra 100 ms lets the screen finish handling the reply before the caller reads its
		// views.
		AppTestSupport.pump(100);
		return String.valueOf(result());
	}

	static String result() {
		// Returns the first matching line, so only one reply is seen per clear.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RouteLibrary")) {
			if (item.msg.startsWith("The result is:")) {
				return item.msg;
			}
		}
		return null;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void testActivityAsksForASharedCameraAndTheOwnerAnswers() throws Exception {
		Device device = new Device();
		device.setDid(CAM);
		// The device goes in as an extra, so the screen's requests name CAM.
		TestActivity a = Robolectric.buildActivity(TestActivity.class,
				new Intent(app, TestActivity.class).putExtra("device", device)).setup().get();
		assertTrue(reply(a, R.id.version).contains("\"version\":\"1.1.0\""));
		// Signs in with a second account, whose username is test, and asks the owner for access to
		// CAM.
		type(a, R.id.phone, "13000000000");
		type(a, R.id.reg_password, "PASSWORD_PLACEHOLDER");
		reply(a, R.id.bt_user_login);
		assertEquals("test", ICamGlobal.getInstance().getUserinfo().getUsername());
		assertTrue(reply(a, R.id.bt_BindingAuthRequest).contains("\"result\":1"));
		// Back as demo, the owner sees test's request, accepts it, and then runs the other device
		// calls.
		type(a, R.id.phone, "demo");
		type(a, R.id.reg_password, "demo1234");
		reply(a, R.id.bt_user_login);
		assertTrue(reply(a, R.id.bt_BindingAuthRequests).contains("\"username\":\"test\""));
		assertTrue(reply(a, R.id.bt_BindingAuthResponse_Accect).contains("\"result\":1"));
		assertTrue(reply(a, R.id.bt_device_flag).contains("\"flag\":1"));
		assertTrue(reply(a, R.id.bt_device_locale).contains("\"locale\""));
		assertTrue(reply(a, R.id.bt_BindingAuthAdd).contains("\"result\":1"));
		assertTrue(reply(a, R.id.bt_BindingAuthResponse_Decline).contains("\"result\":1"));
		// the password edit sends "edit" where the server wants the sign-in token, and is refused
		assertTrue(reply(a, R.id.bt_editpassword).contains("\"status\":0"));

		// Reset so the count covers only the route_request click, which shows no toast while Wi-Fi
		// is on.
		ShadowToast.reset();
		a.findViewById(R.id.route_request).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		a.findViewById(R.id.test_sips).performClick();
		AppTestSupport.nextStarted(TestSips.class);
		// The list button opens playback of CAM.
		a.findViewById(R.id.bt_BindingAuthList).performClick();
		Intent play = AppTestSupport.nextStarted(PlayVideoActivity.class);
		assertEquals(CAM, ((Device) play.getSerializableExtra("device")).getDid());
	}

	@Test
	public void withoutWifiTheScreensAskForIt() throws Exception {
		wifi(false);
		TestActivity a = open(TestActivity.class);
		// On mobile data, each screen shows its own Wi-Fi prompt: the test screen and the
		// flow-path screen in their own wording, and the Wi-Fi direct screen on its config button.
		assertEquals("请连接WIFI", clickToast(a, R.id.route_request));
		assertEquals("Confirm Wi-Fi is enable", clickToast(open(TestWifiDirect.class), R.id.bt_config_link));
		ShadowToast.reset();
		// The flow-path screen checks Wi-Fi as it is created, so opening it alone raises the
		// toast.
		open(TestFlowPath.class);
		assertEquals("请链接WIFI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lanScreensTakeAWifiAddressWithAHighLastOctet() throws Exception {
		// 192.168.1.200 read low byte first is a negative int
		wifi(true, "192.168.1.200");
		ShadowToast.reset();
		ShadowLog.clear();
		open(TestFlowPath.class);
		open(TestLan.class);
		assertEquals(0, ShadowToast.shownToastCount());
		// Both LAN screens log the address in dotted form with its octets in order, and neither
		// shows a toast.
		assertTrue(logs("TESTER").contains("the localIp is:192.168.1.200"));
		assertTrue(logs("PML").contains("the localIp is:192.168.1.200"));
	}

	@Test
	public void h264ScreenChecksTheLoginAndGetsTheStsToken() throws Exception {
		TestH264 h = open(TestH264.class);
		// The login check returns the stub cloud's user, and the STS request returns a security
		// token.
		assertTrue(reply(h, R.id.bt_checkLogin).contains("\"username\":\"demo_user\""));
		assertTrue(reply(h, R.id.bt_getSTSToken).contains("\"SecurityToken\""));
	}

	@Test
	public void oauthAndPlaybackScreensOpen() {
		// These only check that the screens build: the OAuth web view exists, and the playback
		// screen does not finish itself.
		assertNotNull(open(TestOauth.class).findViewById(R.id.oauth_wv));
		assertFalse(open(TestVideoPlayback.class).isFinishing());
	}

	@Test
	public void cameraScreenCallsThroughItsPreviewAndChecksTheVersion() throws Exception {
		TestCamera c = open(TestCamera.class);
		ViewGroup frame = (ViewGroup) c.findViewById(R.id.mainframe);
		// The preview view is the last child added to the frame.
		assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof ViEAndroidGLES20);
		type(c, R.id.et_servername, "sip.lan.local");
		type(c, R.id.et_registernum, "100001");
		type(c, R.id.et_registerPwd, "secret");
		type(c, R.id.et_remotefrom, CAM);
		ShadowLog.clear();
		// Init, register, call and close run in this order. Each logs one IPCController line, and
		// the list of lines is compared as a whole.
		for (int button : new int[] { R.id.bt_initsip, R.id.bt_registeraccount, R.id.bt_sendvideo, R.id.bt_closevideo }) {
			c.findViewById(button).performClick();
		}
		// The call goes to the remote id at the typed server name.
		assertEquals("[initRTC, registered 100001@sip.lan.local, call " + CAM + "@sip.lan.local via sip.lan.local, "
				+ "close all video]", logs("IPCController").toString());
		assertTrue(reply(c, R.id.bt_checkupdate).contains("\"version\":\"1.1.0\""));
		c.findViewById(R.id.bt_view_lan).performClick();
		// The LAN button starts TestLan, which openNext then opens.
		AppTestSupport.openNext(TestLan.class);
	}

	@Test
	public void sipsScreenSnapsToARecordAndDraggingMovesTheDate() throws Exception {
		TestSips s = open(TestSips.class);
		// 300 ms lets the screen load its records and snap the seek bar to one of them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// the records are all from 2016, so the hour before now falls back to the last one
		assertEquals(dateFormat.format(new Date(1458820380000L)), text(s, R.id.tv_play_date));
		CameraHistorySeekBar bar = (CameraHistorySeekBar) s.findViewById(R.id.replay_historyseek);
		// A 100-pixel drag to the right moves the time back, so the stamp ends below the snapped
		// record, and the date label follows it.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 110, 5, 0));
		// getTimeStamp is in seconds, hence the division-free comparison with the seconds value
		// here and the *1000 below.
		assertTrue(bar.getTimeStamp() < 1458820380L);
		assertEquals(dateFormat.format(new Date(bar.getTimeStamp() * 1000)), text(s, R.id.tv_play_date));
	}

	@Test
	public void wifiDirectScreenConfiguresFindsAndBindsACamera() throws Exception {
		TestWifiDirect w = open(TestWifiDirect.class);
		// Binding before any login is refused with a toast.
		assertEquals("请登陆", clickToast(w, R.id.bt_bind_device));
		// The id is typed in upper case and the broadcast still succeeds.
		type(w, R.id.et_device_id, CAM.toUpperCase());
		assertEquals("设置WIFI设置成功", clickToast(w, R.id.bt_broadcast_device));
		type(w, R.id.et_mul_ip, "127.0.0.1");
		reply(w, R.id.bt_get_connect_msg);
		assertTrue(text(w, R.id.et_result).contains("<wifi>"));

		type(w, R.id.et_current_wifi_pwd, "wifi-secret");
		ShadowLog.clear();
		w.findViewById(R.id.bt_config_link).performClick();
		// The config click fills in the current network name.
		assertEquals("Home", text(w, R.id.et_current_wifi_name));
		// The config log line names the SSID and the BSSID taken from the scan result.
		assertEquals("[configuring Home (00:11:22:33:44:55)]", logs("SimpleConfigController").toString());
		// 30 s on, the multicast search finds the camera and ends the 90 s window at once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("stopped configuring Home", logs("SimpleConfigController").get(1));

		// After login, the first bind succeeds and a second bind of the same camera is refused.
		assertEquals("登陆成功", clickToast(w, R.id.bt_login));
		assertEquals("该设备绑定成功", clickToast(w, R.id.bt_bind_device));
		assertEquals("该设备已经被绑定了", clickToast(w, R.id.bt_bind_device));
		// With FREE_CAM typed, the broadcast fails, the unbind is reported as done, and a fresh
		// bind then succeeds.
		type(w, R.id.et_device_id, FREE_CAM);
		assertEquals("设置WIFI设置失败", clickToast(w, R.id.bt_broadcast_device));
		assertEquals("该设备解除绑定成功", clickToast(w, R.id.bt_unbind_device));
		assertEquals("该设备绑定成功", clickToast(w, R.id.bt_bind_device));
	}

	@Test
	public void wifiDirectScreenCopesWithAnUnlistedNetworkAnOddAccountAndLeavingMidConfig() throws Exception {
		ActivityController<TestWifiDirect> screen = Robolectric.buildActivity(TestWifiDirect.class).setup();
		TestWifiDirect w = screen.get();
		// With no scan results the current network is not listed, and the config click asks to
		// confirm the network is not hidden.
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.<ScanResult>emptyList());
		assertEquals("Confirm Wi-Fi is not hidden", clickToast(w, R.id.bt_config_link));

		type(w, R.id.et_device_id, CAM);
		assertEquals("设置WIFI设置成功", clickToast(w, R.id.bt_broadcast_device));
		ShadowToast.reset();
		// A search reply is fed in directly. Its first entry's sipaccount is admin, not a camera
		// id; its second names CAM at the SIP host. The success toast shows that the odd entry
		// does not stop the match.
		w.OnSuccess(RouteApiType.getAllDeviceInformation, "{\"data\":[{\"ip\":\"127.0.0.9\",\"item\":"
				+ "\"<device><sipaccount>admin</sipaccount></device>\"},{\"ip\":\"127.0.0.1\",\"item\":"
				+ "\"<device><sipaccount>" + CAM + "@sip.lan.local</sipaccount></device>\"}]}");
		assertEquals("设置WIFI设置成功", ShadowToast.getTextOfLatestToast());

		// Restores the faked network and its scan result, so the config can start again.
		wifi(true);
		type(w, R.id.et_current_wifi_pwd, "wifi-secret");
		w.findViewById(R.id.bt_config_link).performClick();
		// Cleared after the click, so only lines written from here on count.
		ShadowLog.clear();
		// Leaving the screen stops the config at once, and that stop is the only line logged.
		screen.pause().stop().destroy();
		// the 30 s and 120 s steps of the config window do not run after the screen is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("[stopped configuring Home]", logs("SimpleConfigController").toString());
	}

	@Test
	public void lanScreenAsksTheCamerasAndSearchesByMulticast() throws Exception {
		TestLan l = open(TestLan.class);
		type(l, R.id.et_four_str, "a1b2");
		// The toast shows the same four-string password that LanController computes for the input.
		assertEquals(LanController.getFourStringPassword("a1b2"), clickToast(l, R.id.bt_getFourStringPassword));
		assertTrue(reply(l, R.id.bt_SearchAllDevice).contains("cmic02aa00112233aabb"));
		assertTrue(reply(l, R.id.bt_getAllDeviceInformation).contains(CAM));
		assertTrue(reply(l, R.id.bt_getCurrentDeviceInformation).contains("\"ip\":\"127.0.0.1\""));
		// Sets the camera's Wi-Fi settings, which the next read returns.
		reply(l, R.id.bt_setWirelessWifiForDevice);
		assertTrue(reply(l, R.id.bt_getWirelessWifiConnectInformationForDevice).contains("<ssid>HEIHEI"));
		// the screen's old password is not the camera's
		assertEquals(app.getString(R.string.common_change_pwd_fail), clickToast(l, R.id.bt_changeSystemLocalNetworkAccessPassword));

		ShadowLog.clear();
		// The multicast search logs CAM three times under PML within 2.5 s. After the stop click,
		// 3 s more add no further line.
		l.findViewById(R.id.bt_getAllDeviceInformationByMulticast).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(3, logs("PML").stream().filter(m -> m.contains(CAM)).count());
		l.findViewById(R.id.bt_StopRequestByMulticast).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(3, logs("PML").stream().filter(m -> m.contains(CAM)).count());
	}

	@Test
	public void flowPathScreenGoesFromLoginToBindingAndTheLan() throws Exception {
		TestFlowPath f = open(TestFlowPath.class);
		type(f, R.id.et_deviceId, CAM);
		// add_device takes the typed id for the calls that follow.
		f.findViewById(R.id.bt_add_device).performClick();
		type(f, R.id.et_username, "demo");
		type(f, R.id.et_pwd, "demo1234");
		assertTrue(reply(f, R.id.bt_user_login).contains("\"auth\""));
		// Besides its reply, the login click toasts its request type.
		assertEquals("Type:USER_CHECK_LOGIN", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_upload_username, "friend");
		assertTrue(reply(f, R.id.bt_binding_notice).contains("\"result\":1"));
		assertTrue(reply(f, R.id.bt_binding_notices).contains("\"page\":1"));
		assertTrue(reply(f, R.id.bt_device_edit_meta).contains("\"result\":1"));
		assertTrue(reply(f, R.id.bt_get_devices_list).contains("\"nick\":\"TESTER\""));
		// Switches to FREE_CAM: the bind check shows an empty owner uuid, and after binding, the
		// device list includes it.
		type(f, R.id.et_deviceId, FREE_CAM);
		f.findViewById(R.id.bt_add_device).performClick();
		assertTrue(reply(f, R.id.bt_is_device_bind).contains("\"uuid\":\"\""));
		assertTrue(reply(f, R.id.bt_device_bind).contains("\"result\":1"));
		assertTrue(reply(f, R.id.bt_get_devices_list).contains(FREE_CAM));

		assertTrue(reply(f, R.id.bt_SearchCurrentDevice).contains("\"ip\":\"127.0.0.1\""));
		assertTrue(reply(f, R.id.bt_SearchAllDevice).contains("cmic02aa00112233aabb"));
		// The Wi-Fi name typed here is what the camera reports back after it is set.
		type(f, R.id.et_wifi_name, "Upstairs");
		reply(f, R.id.bt_setWirelessWifiForDevice);
		assertTrue(reply(f, R.id.bt_getWirelessWifiConnectInformationForDevice).contains("<ssid>Upstairs"));
		ShadowLog.clear();
		// Connecting to the camera joins the network by the id 3 that wifi() set.
		f.findViewById(R.id.bt_connect_camera).performClick();
		assertEquals("[isConnect netID 3]", logs("TESTER").toString());
	}

	@Test
	public void ossScreenQueriesRecordsPlaysOneAndCapturesIt() throws Exception {
		TestOSSUI o = open(TestOSSUI.class);
		type(o, R.id.et_registerusername, "demo");
		type(o, R.id.et_registerpwd, "demo1234");
		assertTrue(reply(o, R.id.bt_checkLogin).contains("\"auth\""));
		type(o, R.id.et_servername, "sip.lan.local");
		type(o, R.id.et_registernum, "100001");
		type(o, R.id.et_remote_sip, CAM);
		assertTrue(reply(o, R.id.bt_getSTS).contains("\"AccessKeyId\""));

		// Stop and progress before any start only toast a reminder.
		assertEquals("请先开始进行历史记录", clickToast(o, R.id.bt_ControlStopRecord));
		assertEquals("请先开始进行历史记录", clickToast(o, R.id.bt_ControlHistoryRecordProgress));
		// SIP init and registration each report success in a toast.
		assertEquals("初始化成功", clickToast(o, R.id.bt_initsip));
		assertEquals("注册成功", clickToast(o, R.id.bt_registeraccount));
		((CheckBox) o.findViewById(R.id.cb_remote)).setChecked(true);
		o.findViewById(R.id.bt_connectOssData).performClick();
		// After idling, the query has filled the period list with seven rows.
		o.findViewById(R.id.bt_QueryHistoryRecord).performClick();
		idle();
		ListView periods = (ListView) o.findViewById(R.id.lv_timeperiod);
		assertEquals(7, periods.getAdapter().getCount());
		assertEquals("CONTROL_START_RECORD", clickToast(o, R.id.bt_ControlStartRecord));
		// a progress reply before any row was played has no recording to play
		type(o, R.id.et_playback_point, dateFormat.format(new Date(1458467000000L)));
		ShadowLog.clear();
		assertEquals("CONTROL_HISTORY_RECORD_PROGRESS", clickToast(o, R.id.bt_ControlHistoryRecordProgress));
		assertTrue(logs("OssPlayer").isEmpty());

		ShadowLog.clear();
		// Builds row 1's view from the adapter and presses its play button. The OssPlayer line
		// names that record file under CAM.
		periods.getAdapter().getView(1, null, periods).findViewById(R.id.bt_deviceplay).performClick();
		idle();
		assertEquals("[play " + CAM + "/20160320_16-32-00_1458462720_time.h264@1452767144+0]", logs("OssPlayer").toString());
		// A capture taken while a record is playing sets the image.
		o.findViewById(R.id.bt_capturePicture).performClick();
		assertNotNull(((ImageView) o.findViewById(R.id.iv_capturePicture)).getDrawable());

		// With a row played, the progress, heartbeat and stop controls each toast their message
		// type.
		assertEquals("CONTROL_HISTORY_RECORD_PROGRESS", clickToast(o, R.id.bt_ControlHistoryRecordProgress));
		assertEquals("NOTIFY_HISTORY_RECORD_HEARTBEAT", clickToast(o, R.id.bt_NotifyHistoryRecordHeartbeat));
		assertEquals("CONTROL_STOP_RECORD", clickToast(o, R.id.bt_ControlStopRecord));
	}
}
