/*
 * Drives the app's message screen end to end under Robolectric. Each test signs in against the
 * local cloud server, then seeds alarm rows through AlarmDao or delivers JPush broadcasts, opens
 * MainActivity and one message tab, and checks lists, badges, notifications and stored rows.
 * Robolectric only records started services, so runServices replays the intents for
 * JPushMsgOperateService on one instance after every step that may start it. login must run first,
 * since seed and stored use the uuid it reads and openMain needs the Intent it leaves in
 * mainScreen.
 */
package com.talletro.icam.view.message;

import static com.talletro.icam.AppTestSupport.cloud;
import static com.talletro.icam.AppTestSupport.pull;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.settle;
import static com.talletro.icam.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.AlarmDao;
import com.talletro.icam.database.OauthDao;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.model.OauthMessage;
import com.talletro.icam.service.JPushMsgOperateService;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.LoadMoreListView;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import cloudstub.CloudServer;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Camera id used for every seeded and pushed alarm; the tests expect it among the signed-in
	 * user's devices, listed under the name Living room.
	 */
	static final String CAM = "cmic01aa001122334455";
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Current time in seconds, the unit the alarm Time fields hold; seeds are placed by
	 * subtracting seconds from it.
	 */
	final long now = System.currentTimeMillis() / 1000;
	/**
	 * Created on first use by runServices and kept, so every started intent within one test
	 * reaches the same instance; JUnit makes a new test object per test, so each test starts with
	 * none.
	 */
	JPushMsgOperateService service;
	/**
	 * Set by login; every AlarmDao write and query here is scoped to this owner.
	 */
	String uuid;

	@AfterClass
	public static void stopCloud() {
		// Runs once after all tests; each login calls AppTestSupport.startCloud again.
		CloudServer.stop();
	}

	/**
	 * Intent returned by signIn; openMain builds MainActivity from it.
	 */
	Intent mainScreen;

	/** Signs demo in from the login screen. */
	void login() throws Exception {
		AppTestSupport.startCloud();
		mainScreen = AppTestSupport.signIn("demo", "demo1234");
		// Read after signIn, so it holds the signed-in user's uuid.
		uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
	}

	/** The main screen the login opened, with its devices loaded. */
	ActivityController<MainActivity> openMain() throws Exception {
		// setup() runs the activity through create, start and resume; the device list arrives
		// later, so waiting for three devices keeps later steps from seeing an empty list.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup();
		pumpUntil(() -> ICamGlobal.getInstance().getDeviceList().size() == 3);
		// Service starts queued while the screen came up are run here, before the caller acts.
		runServices();
		return main;
	}

	/** Opens the message screen's tab (0 alarm, 1 system, 2 user). */
	MainActivity messages(ActivityController<MainActivity> main, int tab) throws Exception {
		// The menu's message button shows the message fragment first. The index then picks one of
		// three radio buttons in order, so a value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		main.get().findViewById(R.id.rb_menu_msg).performClick();
		main.get().findViewById(new int[] { R.id.rb_alarm_msg_choose, R.id.rb_system_msg_choose, R.id.rb_oauth_msg_choose }[tab])
				.performClick();
		runServices();
		settle();
		return main.get();
	}

	/**
	 * Writes an alarm for CAM straight to the database under uuid and keeps the id addAlarm
	 * returns on the model, so tests can match list entries by id; the picture key is always
	 * CAM/alarm-1.jpg.
	 */
	AlarmModel seed(String type, long time, String version) {
		AlarmModel a = new AlarmModel();
		a.setType(type);
		a.setFrom(CAM);
		a.setTime(String.valueOf(time));
		a.setReturnData("1");
		a.setVersion(version);
		a.setUrl_key(CAM + "/alarm-1.jpg");
		a.set_id(new AlarmDao(app).addAlarm(a, uuid));
		return a;
	}

	/** A camera's alarm as JPush delivers it to the app. */
	void push(String cmd, String did) throws Exception {
		Intent in = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName());
		in.putExtra(JPushInterface.EXTRA_TITLE, "iCam");
		// A version 3.0 body carrying the command as Cmd and the device id inside the
		// OriginAccount SIP address; Time is now, so each pushed alarm is the newest.
		in.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"Version\":\"3.0\",\"Data\":{\"Cmd\":\"" + cmd + "\",\"OriginAccount\":\"sip:"
				+ did + "@sip.lan.local\",\"Time\":\"" + now + "\",\"Device_data\":\"1\",\"Picture\":{\"PictureURL\":\"" + did
				+ "/alarm-1.jpg\",\"PictureIndex\":1}}}");
		app.sendBroadcast(in);
		// Idling the main looper delivers the broadcast; the service starts it causes are then
		// run, and settle lets the resulting UI updates finish.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		settle();
	}

	/** Runs the intents started for the message service on its one instance, as Android does. */
	void runServices() {
		Intent next;
		// Drains every recorded start; intents for other services are dropped without running.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(JPushMsgOperateService.class.getName())) {
				if (service == null) {
					// create() runs onCreate once; later intents reuse this instance.
					service = Robolectric.buildService(JPushMsgOperateService.class).create().get();
				}
				// Flags are always 0 and the start id always 1.
				service.onStartCommand(next, 0, 1);
			}
		}
	}

	static Fragment page(MainActivity m, int i) {
		// Child fragments of the message fragment in the order added; the tests cast index 0 to
		// the alarm tab, 1 to the system tab and use 2 as the user tab.
		return m.jpushMsgFragment.getChildFragmentManager().getFragments().get(i);
	}

	static View row(ListView list, int position) {
		// A ListView keeps views only for visible rows, so the adapter position is shifted by the
		// first visible one; a row scrolled off gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	long stored(String systemOrAlarm) {
		AlarmDao dao = new AlarmDao(app);
		// Any argument other than "system" takes the alarm branch. Both branches pass the types
		// "220" and "221" for uuid: one counts what querySystem returns, the other uses
		// queryAlarmsCount with 0 as its last argument.
		return "system".equals(systemOrAlarm) ? dao.querySystem(uuid, "220", "221").size() : dao.queryAlarmsCount(uuid, "220", "221", 0);
	}

	@Test
	public void pushIsStoredListedAndNotifiedUnlessTheMessageScreenIsOpen() throws Exception {
		login();
		ActivityController<MainActivity> main = openMain();
		MainActivity m = main.get();
		// With the screen stopped, pushes post notifications; running services first clears starts
		// left from opening the screen.
		main.pause().stop();
		runServices();
		push("02", CAM);
		push("02", CAM);
		// Both alarms share notification id 1 and its info text counts them, so it reads 2 after
		// the second push; its content intent carries jpush = 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("2", n.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(app.getString(R.string.message_alarm_msg), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("jpush", 0));
		assertEquals(2, stored("alarm"));
		List<AlarmModel> alarms = ((AlarmMsgFragment) page(m, 0)).getAlarmList();
		assertEquals(2, alarms.size());
		// The live fragment list got both pushes, newest id first.
		assertTrue(alarms.get(0).get_id() > alarms.get(1).get_id());
		assertEquals(View.VISIBLE, shown(m.jpushMsgFragment.getView(), R.id.tv_msg_alarm_count));
		assertEquals(View.VISIBLE, m.tv_msg_count.getVisibility());
		// a camera not in the user's list
		push("02", "cmic0143aca2134f788e");
		// Nothing is stored or listed for the unknown camera; both counts stay at 2.
		assertEquals(2, stored("alarm"));
		assertEquals(2, alarms.size());
		// system messages
		push("220", CAM);
		assertEquals(1, stored("system"));
		assertEquals(1, ((SystemMsgFragment) page(m, 1)).getSystemMsgList().size());
		// The system push is posted under id 4 with the user-message text.
		assertEquals(app.getString(R.string.message_user_msg), shadowOf(nm).getNotification(4).extras.getString(Notification.EXTRA_TEXT));
		// back on the message screen: the alarm notification is gone and new ones are not posted
		main.start().resume();
		messages(main, 0);
		// Opening the alarm tab cancels notification 1 and hides the alarm badge. The menu badge
		// stays while the system message is unread.
		assertNull(shadowOf(nm).getNotification(1));
		View tabs = m.jpushMsgFragment.getView();
		assertEquals(View.INVISIBLE, shown(tabs, R.id.tv_msg_alarm_count));
		assertEquals(View.VISIBLE, m.tv_msg_count.getVisibility());
		tabs.findViewById(R.id.rb_system_msg_choose).performClick();
		assertEquals(View.INVISIBLE, shown(tabs, R.id.tv_msg_system_count));
		assertEquals(View.VISIBLE, shown(tabs, R.id.tv_system_line));
		// Once the system tab has been opened too, no unread count is left and the menu badge
		// hides.
		assertEquals(View.INVISIBLE, m.tv_msg_count.getVisibility());
		// A push while the alarm tab is shown posts no notification but still joins the list.
		push("02", CAM);
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals(3, alarms.size());
		ListView list = (ListView) m.findViewById(R.id.list_alarm_msg);
		// The adapter holds one item beyond the alarms, hence the minus one; row 0 is the newest
		// push.
		assertEquals(3, list.getAdapter().getCount() - 1);
		assertEquals("Living room", text(row(list, 0), R.id.tv_cam_name));
	}

	@Test
	public void alarmTabPagesNewestFirstWithDayTypeAndThumbnail() throws Exception {
		login();
		// Seeds 25 alarms oldest first, so ids rise with time. i == 24 is placed two days back;
		// the rest are one second apart, ending at now.
		for (int i = 24; i >= 0; i--) {
			seed("02", i == 24 ? now - 86400 * 2 : now - i, "3.0");
		}
		MainActivity m = messages(openMain(), 0);
		LoadMoreListView list = (LoadMoreListView) m.findViewById(R.id.list_alarm_msg);
		List<AlarmModel> alarms = ((AlarmMsgFragment) page(m, 0)).getAlarmList();
		// Only a first page of 20 loads; the newest, timed now, comes first and is headed as
		// today.
		assertEquals(20, alarms.size());
		assertEquals(now + "", alarms.get(0).getTime());
		View first = row(list, 0);
		assertEquals(app.getString(R.string.common_today), text(first, R.id.tv_title_date));
		assertEquals(app.getString(R.string.type02) + app.getString(R.string.rd_common_1), text(first, R.id.tv_title));
		// The thumbnail shows only after a signed address is fetched. That address points at the
		// cloud server's OSS path for the key and carries an Expires parameter.
		pumpUntil(() -> loaded(row(list, 0).findViewById(R.id.iv_preview)));
		String url = alarms.get(0).getPicture_url();
		assertTrue(url, url.startsWith("https://" + ICamGlobal.getInstance().getServerPath() + "/oss/icam-alarm/" + CAM + "/alarm-1.jpg?Expires="));
		// The first drag to the end loads the remaining 5; the second finds nothing more, so the
		// size stays 25.
		scrollToEnd(list);
		assertEquals(25, alarms.size());
		assertEquals(25, list.getAdapter().getCount() - 1);
		scrollToEnd(list);
		assertEquals(25, alarms.size());
		// Row 24 is the two-day-old alarm, so it starts a new day and shows its date header. Row
		// 23 falls on the same day as the row above and hides it.
		View last = row(list, 24);
		assertEquals(alarms.get(24).getTimeYMD(), text(last, R.id.tv_title_date));
		assertEquals(View.VISIBLE, shown(last, R.id.tv_title_date));
		assertEquals(View.GONE, shown(row(list, 23), R.id.tv_title_date));
	}

	@Test
	public void alarmDeleteModeDeletesTheTickedAndThenAll() throws Exception {
		login();
		for (int i = 2; i >= 0; i--) {
			seed("02", now - i, "3.0");
		}
		MainActivity m = messages(openMain(), 0);
		View root = page(m, 0).getView();
		ListView list = (ListView) root.findViewById(R.id.list_alarm_msg);
		List<AlarmModel> alarms = ((AlarmMsgFragment) page(m, 0)).getAlarmList();
		View jmf = m.jpushMsgFragment.getView();
		// rl_right switches delete mode on: the delete panel shows and the bottom menu hides. The
		// short pump lets the switch finish.
		jmf.findViewById(R.id.rl_right).performClick();
		AppTestSupport.pump(100);
		assertEquals(View.VISIBLE, shown(jmf, R.id.deletePanel));
		assertEquals(View.GONE, m.main_menu.getVisibility());
		row(list, 1).findViewById(R.id.cb_delete).performClick();
		assertEquals("1 selected", text(jmf, R.id.tv_select_count));
		// The ticked row's id is kept to prove it is the one removed.
		int gone = alarms.get(1).get_id();
		jmf.findViewById(R.id.btn_delete).performClick();
		settle();
		// Delete removes the row from the list, the adapter and the database, then leaves delete
		// mode.
		assertEquals(2, alarms.size());
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals(2, stored("alarm"));
		assertTrue(alarms.get(0).get_id() != gone && alarms.get(1).get_id() != gone);
		assertEquals(View.GONE, shown(jmf, R.id.deletePanel));
		assertEquals(View.VISIBLE, m.main_menu.getVisibility());
		// select all, delete all: the list is left empty
		jmf.findViewById(R.id.rl_right).performClick();
		// Select-all ticks both remaining rows.
		jmf.findViewById(R.id.cb_delete_all).performClick();
		assertEquals("2 selected", text(jmf, R.id.tv_select_count));
		jmf.findViewById(R.id.btn_delete).performClick();
		settle();
		assertEquals(app.getString(R.string.message_delete_all_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored("alarm"));
		assertEquals(0, list.getAdapter().getCount() - 1);
		// With no alarms left the empty view shows, while the adapter still keeps its one extra
		// item.
		assertEquals(View.VISIBLE, shown(root, R.id.tv_alarm_empty));
	}

	@Test
	public void alarmDeleteModeIsLeftAfterTheListEmptiesUnderIt() throws Exception {
		login();
		seed("02", now, "3.0");
		MainActivity m = messages(openMain(), 0);
		View jmf = m.jpushMsgFragment.getView();
		jmf.findViewById(R.id.rl_right).performClick();
		assertEquals(View.VISIBLE, shown(jmf, R.id.deletePanel));
		// the camera is removed: its alarms leave the list
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(AlarmMsgFragment.ALARM_MESSAGE_DELETED_BY_DEVICE_ACTION).putExtra("device_id", CAM));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((AlarmMsgFragment) page(m, 0)).getAlarmList().size());
		// Toggling again must still leave delete mode and bring the menu back, though nothing was
		// left to select.
		jmf.findViewById(R.id.rl_right).performClick();
		assertEquals(View.GONE, shown(jmf, R.id.deletePanel));
		assertEquals(View.VISIBLE, m.main_menu.getVisibility());
	}

	@Test
	public void alarmRowReusedBeforeItsPictureAnswerKeepsTheNewAlarmsPicture() throws Exception {
		login();
		// Opened with no alarms, so the rows below are put straight into the fragment's list
		// rather than loaded from the database.
		MainActivity m = messages(openMain(), 0);
		AlarmMsgFragment alarmTab = (AlarmMsgFragment) page(m, 0);
		ListView list = (ListView) m.findViewById(R.id.list_alarm_msg);
		// asked is 3.0 with no picture address, so showing it sends an address request. other is
		// 2.0 and gets a ready address whose bitmap sits in the image loader's memory cache.
		AlarmModel asked = seed("02", now - 1, "3.0");
		AlarmModel other = seed("02", now, "2.0");
		other.setPicture_url("https://" + ICamGlobal.getInstance().getServerPath() + "/oss/icam-alarm/" + CAM + "/alarm-1.jpg?Expires=" + now);
		Bitmap otherPicture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageLoader.getInstance().getMemoryCache().put(other.getPicture_url(), otherPicture);
		// the 3.0 row asks for its picture; before the answer comes the row shows the other alarm
		alarmTab.getAlarmList().add(asked);
		alarmTab.refreshAlarmAdapter(false);
		// Forces the list to build its rows now instead of on the next frame.
		layout(list);
		View reused = row(list, 0);
		alarmTab.getAlarmList().set(0, other);
		alarmTab.refreshAlarmAdapter(false);
		layout(list);
		// The same row view now shows other.
		assertSame(reused, row(list, 0));
		// When the answer for asked arrives, the reused row must keep other's cached bitmap rather
		// than take asked's picture.
		pumpUntil(() -> asked.getPicture_url() != null);
		ImageView preview = (ImageView) reused.findViewById(R.id.iv_preview);
		assertSame(otherPicture, ((BitmapDrawable) preview.getDrawable()).getBitmap());
	}

	static void layout(View v) {
		// Re-measures and re-lays the view at its current size and place, which makes a ListView
		// rebuild its rows from the adapter at once.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	@Test
	public void systemTabListsPullsToRefreshDeletesAndTakesNewPushes() throws Exception {
		login();
		// Two system rows and one alarm; the system list shows only the 220 and 221 rows, newest
		// first, and has no extra item.
		seed("220", now - 10, "3.0");
		seed("02", now - 5, "3.0");
		seed("221", now - 1, "3.0");
		MainActivity m = messages(openMain(), 1);
		View root = page(m, 1).getView();
		ListView list = (ListView) root.findViewById(R.id.list_system_msg);
		assertEquals(2, list.getCount());
		assertEquals(app.getString(R.string.type221), text(row(list, 0), R.id.tv_alarm_type));
		// The pushed message, timed now, heads the list under the camera's name, and the system
		// badge shows.
		push("220", CAM);
		assertEquals(3, list.getCount());
		assertEquals("Living room", text(row(list, 0), R.id.tv_alarm_from));
		assertEquals(now + "", ((AlarmModel) list.getAdapter().getItem(0)).getTime());
		assertEquals(View.VISIBLE, shown(m.jpushMsgFragment.getView(), R.id.tv_msg_system_count));
		// Written only to the database; it appears after the pull to refresh reloads.
		seed("221", now, "3.0");
		pull(list);
		settle();
		assertEquals(4, list.getCount());
		// Deleting the top row in delete mode removes it from both the list and the database.
		m.jpushMsgFragment.getView().findViewById(R.id.rl_right).performClick();
		row(list, 0).findViewById(R.id.cb_delete).performClick();
		m.jpushMsgFragment.getView().findViewById(R.id.btn_delete).performClick();
		settle();
		assertEquals(3, list.getCount());
		assertEquals(3, stored("system"));
	}

	@Test
	public void userTabDeclinesAndAcceptsShareRequestsAndDeletes() throws Exception {
		login();
		MainActivity m = messages(openMain(), 2);
		// Signs the second account in on the cloud server directly for its auth token; the app
		// stays signed in as demo.
		String friend = cloud(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("friend", "friend1234", false)).getString("auth");
		// The list is the third child of the user tab's root view.
		ListView list = (ListView) ((ViewGroup) page(m, 2).getView()).getChildAt(2);
		// Each round sends the friend's share request for CAM and pulls until an unread row heads
		// the list. It then answers through the row's third child for Accept or its fourth for
		// Decline.
		for (String answer : new String[] { "Decline", "Accept" }) {
			cloud(RouteApiType.BINDING_AUTH_REQUEST, RouteLibraryParams.BindingAuthRequest(CAM, "let me watch", friend));
			pull(list);
			pumpUntil(() -> list.getCount() > 0 && ((OauthMessage) list.getItemAtPosition(0)).getIsUnread());
			assertEquals(View.VISIBLE, shown(m.jpushMsgFragment.getView(), R.id.tv_msg_oauth_count));
			ViewGroup row = (ViewGroup) row(list, 0);
			assertTrue(child(row, 1).contains("friend"));
			((TextView) row.getChildAt(answer.equals("Accept") ? 2 : 3)).performClick();
			// The answer shows a dialog while it is sent; the round ends once it closes.
			pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Both answered requests stay as rows.
		assertEquals(2, list.getCount());
		assertTrue(ShadowLog.getLogsForTag("IPCMsgController").get(0).msg.contains(CAM));
		// The friend gets one notice per answer in the order given, and after Accept the camera is
		// among the friend's shared devices.
		JSONArray notices = cloud(RouteApiType.V2_NOTICE_UNREAD, RouteLibraryParams.V2NoticeUnread(friend, "")).getJSONArray("data");
		assertEquals(3, notices.getJSONObject(0).getInt("type"));
		assertEquals(4, notices.getJSONObject(1).getInt("type"));
		assertEquals(CAM, cloud(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices("cmic", friend)).getJSONArray("shared")
				.getJSONObject(0).getString("did"));
		// The newest row, the one accepted, now shows the accept response text.
		assertEquals(app.getString(R.string.message_response_accept), child(row(list, 0), 2));
		// delete mode
		m.jpushMsgFragment.getView().findViewById(R.id.rl_right).performClick();
		((ViewGroup) row(list, 1)).getChildAt(0).performClick();
		m.jpushMsgFragment.getView().findViewById(R.id.btn_delete).performClick();
		// Deleting removes the row from the list and from the OauthDao store alike.
		assertEquals(1, list.getCount());
		assertEquals(1, new OauthDao(app).queryBindingNoticesMessages(uuid).size());
	}

	@Test
	public void pictureViewerPagesDeletesHereAndInTheListAndSaves() throws Exception {
		login();
		for (int i = 2; i >= 0; i--) {
			seed("02", now - i, "3.0");
		}
		MainActivity m = messages(openMain(), 0);
		ListView list = (ListView) m.findViewById(R.id.list_alarm_msg);
		List<AlarmModel> alarms = ((AlarmMsgFragment) page(m, 0)).getAlarmList();
		// Waits until row 1's signed address has been fetched before opening it.
		pumpUntil(() -> alarms.get(1).getPicture_url() != null);
		list.performItemClick(row(list, 1), 1, 1);
		// The list click only starts the viewer with position 1; the test builds the activity from
		// that intent.
		Intent open = AppTestSupport.nextStarted(ShowAlarmPicActivity.class);
		assertEquals(1, open.getIntExtra("position", -1));
		ShowAlarmPicActivity viewer = Robolectric.buildActivity(ShowAlarmPicActivity.class, open).setup().get();
		View v = viewer.getWindow().getDecorView();
		assertEquals(text(row(list, 1), R.id.tv_cam_name), text(v, R.id.titlebar_title));
		// The counter reads position plus one over the number of alarms.
		assertEquals("2/3", text(v, R.id.album_count));
		assertEquals(alarms.get(1).getTimeYMD() + " " + alarms.get(1).getTimeHMS(), text(v, R.id.titlebar_sub_title));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.album_pic);
		pumpUntil(() -> loaded(pager.findViewById(R.id.image)));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(v, R.id.album_count));
		// delete the last page: the one before it shows, and the list loses the alarm too
		int gone = alarms.get(2).get_id();
		popup(viewer, R.id.tv_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the last page shows the one before; the alarm also leaves the list and the
		// store.
		assertEquals("2/2", text(v, R.id.album_count));
		assertEquals(2, alarms.size());
		assertTrue(alarms.get(0).get_id() != gone && alarms.get(1).get_id() != gone);
		assertEquals(2, stored("alarm"));
		// save
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		popup(viewer, R.id.tv_save);
		pumpUntil(() -> app.getString(R.string.common_save_success).equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "iCam/Snapshot/" + CAM).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		// deleting the last ones closes the viewer and empties the list
		for (int i = 0; i < 2; i++) {
			popup(viewer, R.id.tv_delete);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Deleting the final two finishes the viewer and leaves list and store empty.
		assertTrue(viewer.isFinishing());
		assertEquals(0, alarms.size());
		assertEquals(0, stored("alarm"));
	}

	@Test
	public void pictureViewerFetchesAnExpiredPictureAddressAgain() throws Exception {
		login();
		// A 2.0 alarm two hours old, whose address expired an hour ago and whose stored expiry
		// timestamp is older still.
		AlarmModel a = seed("02", now - 7200, "2.0");
		String expired = "https://" + ICamGlobal.getInstance().getServerPath() + "/oss/icam-alarm/" + CAM + "/alarm-1.jpg?Expires="
				+ (now - 3600) + "&OSSAccessKeyId=STS.0&Signature=0";
		a.setPicture_url(expired);
		a.setUrl_expires_timestamp(now - 7200);
		// Built directly with an alarms list and a position, the extras the list's click also
		// passes.
		ShowAlarmPicActivity viewer = Robolectric.buildActivity(ShowAlarmPicActivity.class, new Intent(app, ShowAlarmPicActivity.class)
				.putExtra("alarms", new ArrayList<AlarmModel>(Arrays.asList(a))).putExtra("position", 0)).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.album_pic);
		pumpUntil(() -> loaded(pager.getChildAt(0).findViewById(R.id.image)));
		// The loader must not have cached the expired address, while a newly signed one for the
		// same key must be there.
		Set<String> urls = ImageLoader.getInstance().getMemoryCache().snapshot().keySet();
		assertFalse(urls.contains(expired));
		assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.contains("/alarm-1.jpg?Expires=")));
	}

	@Test
	public void alarmWithoutVersionIsListedAndViewedWithTheDefaultPicture() throws Exception {
		login();
		// A null version is still listed, and the viewer shows v2_device_default instead of a
		// fetched picture.
		seed("02", now, null);
		MainActivity m = messages(openMain(), 0);
		ListView list = (ListView) m.findViewById(R.id.list_alarm_msg);
		assertEquals(1, list.getAdapter().getCount() - 1);
		list.performItemClick(row(list, 0), 0, 0);
		ShowAlarmPicActivity viewer = Robolectric.buildActivity(ShowAlarmPicActivity.class,
				AppTestSupport.nextStarted(ShowAlarmPicActivity.class)).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.album_pic).findViewById(R.id.image);
		assertEquals(R.drawable.v2_device_default, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** Whether the image view shows a picture that was loaded, not a placeholder of the app. */
	static boolean loaded(View image) {
		// Robolectric reports -1 as the resource id of a drawable not made from a resource, which
		// tells a decoded picture apart from the app's own drawables.
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == -1;
	}

	/** Opens the viewer's menu and picks an entry. */
	void popup(ShowAlarmPicActivity viewer, int entry) {
		// titlebar_operator opens a PopupWindow; the entry is looked up in the latest one shown.
		viewer.findViewById(R.id.titlebar_operator).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	static String child(View row, int child) {
		// Text of the row's given child, which must be a TextView.
		return ((TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
	}

	/** Drags the list up until its end shows; the list is let go there. */
	static void scrollToEnd(ListView list) throws Exception {
		// count is read once, before any drag, so rows that load during the drags do not move the
		// target.
		int count = list.getCount();
		// Each pass drags from y 300 up to 50 in five moves and lifts at the top; it stops once
		// the last item shows or after 40 passes.
		for (int n = 0; n < 40 && list.getLastVisiblePosition() < count - 1; n++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
			for (int i = 1; i <= 5; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, 300 - i * 50, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
			// Lets each fling and any page load run before the next check.
			AppTestSupport.pump(50);
		}
		settle();
	}
}
