/*
 * Robolectric tests for the main screen after sign-in. A sign-in helper produces the intent that
 * login would start; open builds MainActivity from it and waits for the device list. The helpers
 * rows and row read that list without its header views, and click taps a view and then runs
 * pending main-looper work. customCloud writes its own data directory and starts the cloud server
 * on it. Checks use toasts, dialogs, started intents, stored preferences and log lines. Statics
 * the app keeps are reset after each test, and the cloud server is stopped once after the class.
 */
package com.talletro.icam.view.main;

import static com.talletro.icam.AppTestSupport.cloud;
import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.pump;
import static com.talletro.icam.AppTestSupport.pull;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.signIn;
import static com.talletro.icam.AppTestSupport.signInGateway;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.wifiChange;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cloudstub.CloudServer;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.model.VersionInfo;
import com.talletro.icam.service.JPushMsgOperateService;
import com.talletro.icam.utils.UpdateManager;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.device.config.AddDeviceFirstPageActivity;
import com.talletro.icam.view.device.config.ConfigDeviceFirstPageActivity;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.device.play.ReplayVideoActivity;
import com.talletro.icam.view.device.setting.DeviceSettingActivity;
import com.talletro.icam.view.help.HelpActivity;
import com.talletro.icam.view.info.AboutUsActivity;
import com.talletro.icam.view.info.FeedBackActivity;
import com.talletro.icam.view.info.PersonalInfoActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.protect.SafeProtectActivity;
import com.talletro.icam.view.setting.FunctionSettingActivity;
import com.talletro.icam.view.share.DeviceShareActivity;
import com.talletro.icam.view.widget.PullListView;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;


import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Device ids from demo's default cloud data: LIVING is shown online as row 0, OFFLINE offline
	 * as row 1.
	 */
	static final String LIVING = "cmic01aa001122334455", OFFLINE = "cmic0120aca2134f658d";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that notification taps can be delivered to the running screen as new intents.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	View decor;

	/** Statics the app keeps for the process, put back for the next test. */
	@After
	public void reset() {
		// Tests switch CURRENT_VERSION to reach the dev update channel, and a row tap may leave
		// the item-click flag set; both would otherwise carry into the next test.
		ICamGlobal.CURRENT_VERSION = ICamGlobal.STABLE_VERSION;
		ICamGlobal.isItemClickProcessing = false;
	}

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	/** Opens the main screen a login started, and waits for its device list. */
	void open(Intent started) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, started).setup();
		main = controller.get();
		decor = main.getWindow().getDecorView();
		// The device list gets its adapter only once the first device fetch is done.
		pumpUntil(() -> list().getAdapter() != null);
	}

	void open(String account, String password) throws Exception {
		AppTestSupport.startCloud();
		open(signIn(account, password));
	}

	PullListView list() {
		return main.deviceFragment.getLv_devices();
	}

	int rows() {
		// The adapter count includes the pull list's header views, so they are taken off.
		return list().getAdapter().getCount() - list().getHeaderViewsCount();
	}

	/** The list's own view of a row. */
	View row(int i) {
		// Asking the adapter with a null convertView builds a fresh row with its listeners; the
		// index is moved past the headers.
		return list().getAdapter().getView(i + list().getHeaderViewsCount(), null, list());
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void click(View parent, int id) {
		parent.findViewById(id).performClick();
		// Runs the main-thread work the tap posted, so its effects can be checked on the next
		// line.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	Device device(Intent started) {
		return (Device) started.getSerializableExtra("device");
	}

	/** The stand-in's data with demo owning five cameras, a sixth unbound, an avatar, and the app up to date. */
	static int customCloud() throws Exception {
		Path dir = Files.createTempDirectory("cloud");
		for (String f : new String[] { "server.p12", "iCam_1.1.0.apk" })
			Files.copy(Paths.get("stubs/cloud", f), dir.resolve(f));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			// The free port is read first because demo's avatar address must name it.
			port = free.getLocalPort();
		}
		Files.createDirectories(dir.resolve("oss/icam-avatar"));
		Files.copy(Paths.get("src/main/res/drawable/logo.png"), dir.resolve("oss/icam-avatar/demo.png"));
		// Group 1 spans demo's record from its username up to its avatar key, and [^}]* keeps the
		// match inside that one object; only demo's empty avatar is replaced by the https address.
		Files.write(dir.resolve("accounts.json"), new String(Files.readAllBytes(Paths.get("stubs/cloud/accounts.json")), "UTF-8")
				.replaceFirst("(\"username\": \"demo\",[^}]*\"avatar\": )\"\"", "$1\"https://127.0.0.1:" + port + "/oss/icam-avatar/demo.png\"")
				.getBytes("UTF-8"));
		StringBuilder devices = new StringBuilder();
		// For i = 0 to 5 the ids run from cmic0300000000000000 to cmic0300000000000005 with nick
		// "Cam i"; only i = 5 gets a null owner, so demo sees five.
		for (int i = 0; i < 6; i++)
			devices.append(i == 0 ? "[" : ",").append("{\"did\":\"cmic030000000000000" + i + "\",\"nick\":\"Cam " + i
					+ "\",\"description\":\"\",\"sdomain\":\"sip.lan.local\",\"online\":1,\"protect\":0,\"owner\":"
					+ (i < 5 ? "\"demo\"" : "null") + ",\"shared\":[]}");
		Files.write(dir.resolve("devices.json"), (devices + "]").getBytes("UTF-8"));
		String current = "{\"version\":\"1.0\",\"code\":1,\"important\":\"0\",\"file\":\"iCam_1.1.0.apk\",\"description\":\"First\"}";
		// The stable and dev channels both offer the same code-1 entry.
		Files.write(dir.resolve("version.json"), ("{\"android_familycamera\":{\"stable\":" + current + ",\"dev\":" + current + "}}")
				.getBytes("UTF-8"));
		CloudServer.start(port, dir.toString());
		// Points the app at this server's port.
		AppTestSupport.setServer("127.0.0.1:" + port);
		return port;
	}

	@Test
	public void mainScreenShowsTabsNickAndOwnedAndSharedDevices() throws Exception {
		// A preview saved under LIVING's id before the list loads shows on its row, 64 pixels
		// wide.
		Utils.saveBitmap(LIVING, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), app);
		open("demo", "demo1234");
		assertEquals("demo", text(decor, R.id.tv_nick));
		assertEquals(3, rows());
		View living = row(0), offline = row(1), shared = row(2);
		assertEquals("Living room", text(living, R.id.tv_device_name));
		assertEquals(app.getString(R.string.main_online), text(living, R.id.tv_isonline));
		assertEquals(app.getString(R.string.share_others), text(living, R.id.btn_device_share));
		assertEquals(app.getString(R.string.protect_already), text(living, R.id.btn_device_protect));
		assertEquals(64, ((BitmapDrawable) ((ImageView) living.findViewById(R.id.iv_preview)).getDrawable()).getBitmap().getWidth());
		// OFFLINE has no nick, so its name is the label plus the id's last four characters,
		// "658d".
		assertEquals(app.getString(R.string.setting_detail_device_04) + "658d", text(offline, R.id.tv_device_name));
		assertEquals(app.getString(R.string.main_offline), text(offline, R.id.tv_isonline));
		assertEquals("Shared with 1", text(offline, R.id.btn_device_share));
		assertEquals(app.getString(R.string.protect), text(offline, R.id.btn_device_protect));
		assertEquals(R.drawable.v2_device_default,
				shadowOf(((ImageView) offline.findViewById(R.id.iv_preview)).getDrawable()).getCreatedFromResId());
		assertEquals("Front door", text(shared, R.id.tv_device_name));
		assertEquals("Shared by friend", text(shared, R.id.tv_authby));
		// Shared rows hide the bind settings.
		assertEquals(View.GONE, shared.findViewById(R.id.ll_bind_setting).getVisibility());
		// With three devices the search box stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.et_search).getVisibility());

		DrawerLayout drawer = main.getDrawerLayout();
		click(decor, R.id.rb_menu_msg);
		assertTrue(main.deviceFragment.isHidden() && !main.jpushMsgFragment.isHidden());
		// The left drawer is locked closed on the message tab and unlocked again back on the
		// devices tab.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		click(decor, R.id.rb_menu_album);
		assertTrue(main.jpushMsgFragment.isHidden() && !main.albumFragment.isHidden());
		click(decor, R.id.rb_menu_device);
		assertTrue(main.albumFragment.isHidden() && !main.deviceFragment.isHidden());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
	}

	@Test
	public void withNoUserTheMainScreenGoesBackToLogin() throws Exception {
		AppTestSupport.startCloud();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent login = nextStarted(LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		// Before going back to login, the screen shows the loading toast.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.common_loading)));
		pump(1000);
	}

	/** Above five devices the search box shows; pulling the list fetches it again; the drawer shows the avatar. */
	@Test
	public void pullToRefreshSearchAboveFiveAndAvatar() throws Exception {
		customCloud();
		open(signIn("demo", "demo1234"));
		assertEquals(5, rows());
		assertEquals(View.GONE, main.findViewById(R.id.et_search).getVisibility());
		String auth = ICamGlobal.getInstance().getUserinfo().getAuth();
		// The binding check returns the seed that V3_BIND needs to bind the sixth, unowned camera
		// to demo.
		String seed = cloud(RouteApiType.BINDING_CHECK, RouteLibraryParams.BindingCheck(app, "cmic0300000000000005", auth)).getString("seed");
		assertEquals(1, cloud(RouteApiType.V3_BIND, RouteLibraryParams.V3Bind(auth, seed)).getInt("result"));
		pull(list());
		// The pull fetches the list again, so the test waits for the sixth row.
		pumpUntil(() -> rows() == 6);
		assertEquals(View.VISIBLE, main.findViewById(R.id.et_search).getVisibility());
		// Six devices pass the five-device limit: the search box shows and the count reads "6".
		assertEquals("6", text(decor, R.id.tv_device_size));
		((EditText) main.findViewById(R.id.et_search)).setText("Cam 3");
		// Setting the search text filters the rows down to the one named "Cam 3".
		assertEquals(1, rows());
		assertEquals("Cam 3", text(row(0), R.id.tv_device_name));
		ImageView avatar = main.findViewById(R.id.iv_head_img);
		// The avatar is fetched from the https address written into accounts.json.
		pumpUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	/** A gateway account shows its id as nick; an empty list shows the empty state, with the hint only once. */
	@Test
	public void gatewayNickAndEmptyListHintOnce() throws Exception {
		AppTestSupport.startCloud();
		open(signInGateway("50294d000001", "gw123456"));
		// The nick shows the gateway id in upper case.
		assertEquals("50294D000001", text(decor, R.id.tv_nick));
		assertEquals(0, rows());
		for (int id : new int[] { R.id.tv_nodevice_hint, R.id.iv_nodevice_img, R.id.rl_click_add })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		hint.dismiss();
		// RefreshEvent reloads the list as a pull would, to show that the empty list does not
		// bring the hint back.
		list().RefreshEvent();
		pump(800);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The stored flag is what keeps the hint to the first time.
		assertFalse(app.getSharedPreferences("spConfig", 0).getBoolean("is_first_main", true));
	}

	@Test
	public void rowActionsOpenTheirScreensWithTheDevice() throws Exception {
		open("demo", "demo1234");
		View offline = row(1);
		click(offline, R.id.btn_device_replay);
		// Replay on an offline device only shows a toast.
		assertEquals(app.getString(R.string.setting_device_offline), toast());
		click(offline, R.id.iv_preview);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog title is the row name followed by the offline label.
		assertEquals(app.getString(R.string.setting_detail_device_04) + "658d" + app.getString(R.string.setting_device_offline),
				text(dialog.getWindow().getDecorView(), R.id.tv_title));
		// The test keeps using the first dialog object, so each later preview tap has to show that
		// same dialog again.
		click(dialog.getWindow().getDecorView(), R.id.btn_cancle);
		assertFalse(dialog.isShowing());
		click(offline, R.id.iv_preview);
		click(dialog.getWindow().getDecorView(), R.id.btn_wifi_setting);
		assertEquals(OFFLINE, nextStarted(ConfigDeviceFirstPageActivity.class).getStringExtra("deviceId"));
		click(offline, R.id.iv_preview);
		click(dialog.getWindow().getDecorView(), R.id.btn_continue);
		assertEquals(OFFLINE, device(nextStarted(PlayVideoActivity.class)).getDid());
		click(offline, R.id.iv_preview);
		click(dialog.getWindow().getDecorView(), R.id.btn_refreshList);
		// Refreshing from the dialog shows a loading dialog that closes once the list has been
		// fetched.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, rows());

		View living = row(0);
		click(living, R.id.btn_device_replay);
		assertEquals(LIVING, device(nextStarted(ReplayVideoActivity.class)).getDid());
		click(living, R.id.btn_device_setting);
		assertEquals(LIVING, device(nextStarted(DeviceSettingActivity.class)).getDid());
		click(living, R.id.btn_device_protect);
		assertEquals(LIVING, device(nextStarted(SafeProtectActivity.class)).getDid());
		click(living, R.id.btn_device_share);
		assertEquals(LIVING, device(nextStarted(DeviceShareActivity.class)).getDid());
		click(row(2), R.id.btn_device_share);
		// The share button on a row shared by someone else opens nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		click(living, R.id.iv_preview);
		assertEquals(LIVING, device(nextStarted(PlayVideoActivity.class)).getDid());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so the preview tap finds no network.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
					NetworkInfo.State.DISCONNECTED));
		click(living, R.id.iv_preview);
		assertEquals(app.getString(R.string.error_no_network), toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The drawer's items and the add button open their screens; a name set in the profile shows on return. */
	@Test
	public void drawerOpensItsScreensAndTheProfileNickComesBack() throws Exception {
		open("user1001", "user1234");
		int[] items = { R.id.tv_fun_setting, R.id.tv_feedback, R.id.tv_help, R.id.tv_about_us, R.id.titlebar_add };
		Class<?>[] screens = { FunctionSettingActivity.class, FeedBackActivity.class, HelpActivity.class, AboutUsActivity.class,
				AddDeviceFirstPageActivity.class };
		for (int i = 0; i < items.length; i++) {
			click(decor, items[i]);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		click(decor, R.id.iv_head_img);
		// The head image opens the profile for a result.
		Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
		info.findViewById(R.id.ll_username).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_input)).setText("garden_owner");
		edit.findViewById(R.id.btn_positive).performClick();
		// Renaming goes through the cloud, so the test waits until the global user info holds the
		// new name.
		pumpUntil(() -> "garden_owner".equals(ICamGlobal.getInstance().getUserinfo().getUsername()));
		info.findViewById(R.id.titlebar_back).performClick();
		assertTrue(info.isFinishing());
		// The profile's result is handed to the main screen by hand; the nick is read from it on
		// return.
		shadowOf(main).receiveResult(profile, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("garden_owner", text(decor, R.id.tv_nick));
	}

	/** Signs in with storage mounted and the stand-in trusted; waits for the silent check's offer of 1.1.0. */
	private TextView openWithTheUpdateOffer() throws Exception {
		// Storage is mounted so the download has a place to be saved, and the server's certificate
		// is trusted for the https fetch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.trustCloud();
		open("demo", "demo1234");
		TextView update = main.findViewById(R.id.tv_update);
		// The silent check after start changes the label once the 1.1.0 offer arrives.
		pumpUntil(() -> update.getText().toString().endsWith("1.1.0"));
		return update;
	}

	/**
	 * The silent check after start and a manual one on the dev channel offer the stand-in's APKs;
	 * "update now" downloads one with progress and hands it to the installer.
	 */
	@Test
	public void updateCheckDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		TextView update = openWithTheUpdateOffer();
		assertEquals(app.getString(R.string.setting_can_update_to) + "1.1.0", update.getText().toString());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// Declining closes the offer without downloading.
		click(offer.getWindow().getDecorView(), R.id.btn_negative);
		assertFalse(offer.isShowing());

		// Any value other than STABLE_VERSION picks the dev channel for the manual check.
		ICamGlobal.CURRENT_VERSION = ICamGlobal.STABLE_VERSION + 1;
		update.performClick();
		// The dev channel of the default cloud data offers 1.2.0.
		pumpUntil(() -> update.getText().toString().endsWith("1.2.0"));
		offer = ShadowDialog.getLatestDialog();
		assertTrue(text(offer.getWindow().getDecorView(), R.id.btn_positive).length() > 0);
		click(offer.getWindow().getDecorView(), R.id.btn_positive);
		Dialog download = ShadowDialog.getLatestDialog();
		ProgressBar progress = download.findViewById(R.id.update_progress);
		// peek leaves the intent in place for the next line to take.
		pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/iCam_1.2.0.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(progress.getProgress() > 0);
		assertTrue(text(download.getWindow().getDecorView(), R.id.update_progress_text).endsWith("MB"));
		assertFalse(download.isShowing());
	}

	/**
	 * A package address that is not https, or an https one that redirects to one that is not, is
	 * refused with the file error; nothing is handed to the installer.
	 */
	@Test
	public void updatePackageIsFetchedOnlyOverHttps() throws Exception {
		TextView update = openWithTheUpdateOffer();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_negative);
		byte[] apk = Files.readAllBytes(Paths.get("stubs/cloud/iCam_1.2.0.apk"));
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Plain-http server that serves the APK bytes to any path.
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		String plainApk = "http://127.0.0.1:" + plain.getAddress().getPort() + "/iCam.apk";
		HttpsServer moved = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Uses the cloud server's certificate, which trustCloud has already made trusted.
		moved.setHttpsConfigurator(new HttpsConfigurator(CloudServer.serverSsl(Paths.get("stubs/cloud"))));
		moved.createContext("/", ex -> {
			ex.getResponseHeaders().add("Location", plainApk);
			// A length of -1 sends a body-less 302 that points to the plain-http address.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		plain.start();
		moved.start();
		try {
			// Round 0 uses the http address directly, and round 1 uses the https address that
			// redirects to it.
			String[] origins = { plainApk, "https://127.0.0.1:" + moved.getAddress().getPort() + "/iCam.apk" };
			for (int i = 0; i < origins.length; i++) {
				// Cleared so the toast check sees only this round.
				ShadowToast.reset();
				// Offers a version built straight from JSON, with origin set to this round's
				// address, without asking the cloud.
				UpdateManager.getUpdateManager(main).checkAppUpdate(Utils.parseBean(VersionInfo.class, new JSONObject().put("code", 99)
						.put("version", "9." + i).put("important", "0").put("description", "Next").put("origin", origins[i])));
				click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_positive);
				pumpUntil(() -> ShadowToast.showedToast(app.getString(R.string.setting_file_error)));
				assertNull(shadowOf(app).getNextStartedActivity());
			}
		} finally {
			plain.stop(0);
			moved.stop(0);
		}
	}

	/**
	 * On the dev channel, a failed check shows the failure dialog; an up-to-date app is told so,
	 * and a second check within ten minutes sends nothing.
	 */
	@Test
	public void failedLatestAndSecondCheckWithinTenMinutes() throws Exception {
		customCloud();
		open(signIn("demo", "demo1234"));
		ICamGlobal.CURRENT_VERSION = ICamGlobal.STABLE_VERSION + 1;
		TextView update = main.findViewById(R.id.tv_update);
		// With the cloud stopped, the manual check fails and shows the failure dialog.
		CloudServer.stop();
		update.performClick();
		pumpUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
		Dialog fail = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_unable_get_versioninfo), text(fail.getWindow().getDecorView(), R.id.tv_info));
		click(fail.getWindow().getDecorView(), R.id.btn_sure);
		assertFalse(fail.isShowing());

		// customCloud starts a new server on a new port and points the app at it.
		customCloud();
		update.performClick();
		pumpUntil(() -> update.getText().toString().equals(app.getString(R.string.setting_already_latest)));
		assertEquals(app.getString(R.string.setting_latest_version), toast());
		// After an up-to-date answer, the time until which no check is sent is stored in
		// latest_version.
		long until = app.getSharedPreferences("spConfig", 0).getLong("latest_version", 0);
		// Ten minutes is 600000 ms; a bound of 590000 leaves ten seconds for the test's own run
		// time.
		assertTrue(until > System.currentTimeMillis() + 590000);

		CloudServer.stop();
		ShadowToast.reset();
		update.performClick();
		// The cloud is stopped, so a request would bring the failure dialog; the toast alone shows
		// that nothing was sent.
		pump(500);
		assertEquals(app.getString(R.string.setting_latest_version), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logout asks first, clears the push alias, stops push, ends the session and opens login; Back twice exits. */
	@Test
	public void logoutAndExit() throws Exception {
		open("demo", "demo1234");
		String auth = ICamGlobal.getInstance().getUserinfo().getAuth();
		assertEquals("100001", JPushInterface.getAlias(app));
		click(decor, R.id.tv_logout);
		Dialog confirm = ShadowDialog.getLatestDialog();
		click(confirm.getWindow().getDecorView(), R.id.btn_negative);
		assertFalse(confirm.isShowing());
		// Declining the confirmation starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		click(decor, R.id.tv_logout);
		confirm = ShadowDialog.getLatestDialog();
		click(confirm.getWindow().getDecorView(), R.id.btn_positive);
		assertEquals("", JPushInterface.getAlias(app));
		assertTrue(JPushInterface.isPushStopped(app));
		assertTrue(app.getSharedPreferences("spConfig", 0).getBoolean("isLoginOut", false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, nextStarted(LoginActivity.class).getFlags());
		// Logout reaches the cloud after the login screen opens, so the test polls with the old
		// auth; exceptions count as not yet.
		pumpUntil(() -> {
			try {
				return cloud(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices("cmic", auth)).getInt("status") == 0;
			} catch (Exception e) {
				return false;
			}
		});
		// Once the session has ended, the old auth is refused with 401.
		assertEquals(401, cloud(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices("cmic", auth)).getInt("error_code"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the press-again toast; the second finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.main_pressagain_to_eixt), toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertFalse(ICamGlobal.isSipCreated);
		assertTrue(ICamGlobal.killAppHandler.hasMessages(1));
		// Removed so the queued message does not run after the test.
		ICamGlobal.killAppHandler.removeMessages(1); // the process would end 5 s later
	}

	/** After a Wi-Fi change the SIP account registers again, except on a camera's own network. */
	@Test
	public void wifiChangeRegistersSipAgain() throws Exception {
		open("demo", "demo1234");
		assertTrue(ICamGlobal.isRegisterAccount);
		// The count is measured against the number taken after this first broadcast.
		app.sendBroadcast(wifiChange("HomeNet", true)); // the first, sticky delivery is dropped
		// 2100 ms of pumping covers the delay before registering again.
		pump(2100);
		int registered = registrations();
		// A camera's own network, by its name, does not trigger another registration.
		app.sendBroadcast(wifiChange("Wulian_Camera_AB12", true));
		pump(2100);
		assertEquals(registered, registrations());
		app.sendBroadcast(wifiChange("OfficeNet", true));
		pump(2100);
		// A change to an ordinary network registers exactly once more.
		assertEquals(registered + 1, registrations());
		assertTrue(ICamGlobal.isRegisterAccount);
		// A disconnect shows a toast instead of registering.
		app.sendBroadcast(wifiChange("", false));
		pump(100);
		assertEquals("网络连接断开", toast());
	}

	static int registrations() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ICam"))
			n += item.msg.startsWith("SIP account") && item.msg.endsWith(" registered") ? 1 : 0;
		return n;
	}

	/** Each push notification's tap opens its place: alarm, system and user tabs, and the feedback screen. */
	@Test
	public void notificationTapsOpenTheirTab() throws Exception {
		open("demo", "demo1234");
		JPushMsgOperateService service = Robolectric.buildService(JPushMsgOperateService.class).create().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] actions = { "ALARM", "ALARM", "BINDING", "FEEDBACK" };
		String[] cmds = { "01", "220", "", "" };
		// Paired by index: ALARM with Cmd "01" posts notification 1, ALARM with "220" posts 4,
		// BINDING posts 2 and FEEDBACK posts 3.
		int[] ids = { 1, 4, 2, 3 };
		for (int i = 0; i < actions.length; i++) {
			service.onStartCommand(new Intent("com.talletro.icam.service." + actions[i] + "_MESSAGE_INFO_ACTION").putExtra("title", "iCam")
					.putExtra("message", "{\"Version\":\"3.0\",\"Data\":{\"Cmd\":\"" + cmds[i] + "\",\"OriginAccount\":\"sip:" + LIVING
							+ "@sip.lan.local\",\"Time\":\"" + System.currentTimeMillis() / 1000 + "\"}}"), 0, 1);
			// The notification's saved intent reaches the running screen as a new intent, just as
			// a tap would deliver it.
			controller.newIntent(shadowOf(shadowOf(nm).getNotification(ids[i]).contentIntent).getSavedIntent());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (i < 3) {
				assertTrue(main.deviceFragment.isHidden());
				// The first three taps hide the device list and open message tabs 1, 2 and 3 in
				// turn.
				assertEquals(i + 1, main.jpushMsgFragment.getIn_what_ui());
			}
		}
		// The feedback notification opens the feedback screen instead of a message tab.
		nextStarted(FeedBackActivity.class);
	}
}
