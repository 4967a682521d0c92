/*
 * Checks the two DAOs against the app's database. PresetDao is called directly and keyed by device
 * id and preset number. OauthDao is reached through the message screen, where share notices from
 * the stub cloud are stored under the signed-in user. The cloud is started inside the test and
 * stopped once after the class. userTab signs in, opens the message menu and its user tab, and
 * settles before the fragment is read.
 */
package com.talletro.icam.database;

import static com.talletro.icam.AppTestSupport.cloud;
import static com.talletro.icam.AppTestSupport.pull;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.signIn;
import static com.talletro.icam.AppTestSupport.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cloudstub.CloudServer;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.OauthMessage;
import com.talletro.icam.model.Preset;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.message.UserMsgFragment;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * The presets of this camera sit beside one row of another device, so that every query by
	 * device id can be seen to filter.
	 */
	static final String CAM = "cmic01aa001122334455";
	final Application app = RuntimeEnvironment.getApplication();

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	static Preset preset(String did, int number, String desc, String picture) {
		Preset p = new Preset();
		p.setDevice_id(did);
		p.setPreset(number);
		p.setDesc(desc);
		p.setPicture(picture);
		return p;
	}

	/** Updating one preset changes that preset only, and keeps its number. */
	@Test
	public void presetsOfADeviceAreStoredUpdatedQueriedAndDeleted() {
		// The inserts arrive out of number order (2 before 1), and a second device also has a
		// number 1. The checks below therefore show that results are ordered by number and limited
		// to one device.
		PresetDao dao = new PresetDao(app);
		dao.insertPreset(preset(CAM, 2, "Gate", ""));
		dao.insertPreset(preset(CAM, 1, "Door", "/p/1.png"));
		dao.insertPreset(preset("cmic02aa00112233aabb", 1, "Yard", ""));
		// The returned 1 is the count of matched rows: only CAM's number 2 is rewritten, to the
		// new text and picture.
		assertEquals(1, dao.updatePreset(preset(CAM, 2, "Garage", "/p/2.png")));
		List<Preset> presets = dao.queryPresets(CAM);
		assertEquals(2, presets.size());
		assertEquals("Door", presets.get(0).getDesc());
		assertEquals("/p/1.png", presets.get(0).getPicture());
		assertEquals(2, presets.get(1).getPreset());
		assertEquals("Garage", presets.get(1).getDesc());
		// With both presets of CAM present, the lookup by device alone yields the number-2 preset,
		// Garage.
		assertEquals("Garage", dao.queryPreset(CAM).getDesc());
		assertEquals("Door", dao.queryPreset(CAM, 1).getDesc());
		// Each delete returns the number of rows removed: first by number, then the rest of the
		// device. Yard, which belongs to the other device, survives both.
		assertEquals(1, dao.deletePrerset(CAM, 1));
		assertNull(dao.queryPreset(CAM, 1));
		assertEquals(1, dao.deletePrerset(CAM));
		assertEquals(0, dao.queryPresets(CAM).size());
		assertEquals("Yard", dao.queryPreset("cmic02aa00112233aabb", 1).getDesc());
	}

	static MainActivity userTab(String account, String password) throws Exception {
		// The two clicks switch to the messages and then to the user tab, and settle lets that
		// switch finish before the fragment is used.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(account, password)).setup().get();
		main.findViewById(R.id.rb_menu_msg).performClick();
		main.findViewById(R.id.rb_oauth_msg_choose).performClick();
		AppTestSupport.settle();
		return main;
	}

	static UserMsgFragment users(MainActivity main) {
		return main.jpushMsgFragment.getUserMsgFragment();
	}

	/** The user tab keeps each user's share notices: stored on refresh, marked read, shown again later, deleted. */
	@Test
	public void shareNoticesAreKeptPerUserThroughTheUserTab() throws Exception {
		AppTestSupport.startCloud();
		MainActivity main = userTab("demo", "demo1234");
		// This uuid of the signed-in user is the key under which the notices are stored and
		// queried.
		String demo = ICamGlobal.getInstance().getUserinfo().getUuid();
		// friend signs in at the cloud directly for an auth token and asks for access to CAM. The
		// app sees none of this until its list is refreshed.
		String friend = cloud(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("friend", "friend1234", false)).getString("auth");
		cloud(RouteApiType.BINDING_AUTH_REQUEST, RouteLibraryParams.BindingAuthRequest(CAM, "let me watch", friend));
		// The list is the third child (index 2) of the fragment's root view.
		ListView list = (ListView) ((ViewGroup) users(main).getView()).getChildAt(2);
		pull(list);
		OauthDao dao = new OauthDao(app);
		// The refresh completes asynchronously, so the test pumps until exactly one notice is
		// stored for demo.
		pumpUntil(() -> dao.queryBindingNoticesMessages(demo).size() == 1);
		OauthMessage stored = dao.queryBindingNoticesMessages(demo).get(0);
		assertEquals("friend", stored.getUserName());
		assertEquals("let me watch", stored.getDesc());
		assertTrue(stored.getIsUnread());
		// Clicking the first row marks its stored notice read.
		list.performItemClick(null, 0, 0);
		assertFalse(dao.queryBindingNoticesMessages(demo).get(0).getIsUnread());

		signOut(main);
		main = userTab("friend", "friend1234");
		// friend sees none of demo's notices, because the storage is per user.
		assertEquals(0, users(main).getOauthList().size());
		signOut(main);
		// When demo signs in again, the stored notice shows without a refresh and is still read.
		main = userTab("demo", "demo1234");
		List<OauthMessage> shown = users(main).getOauthList();
		assertEquals(1, shown.size());
		assertFalse(shown.get(0).getIsUnread());
		View messages = main.jpushMsgFragment.getView();
		// rl_right puts the message screen into edit mode. Checking select-all and pressing delete
		// then removes every stored notice of demo.
		messages.findViewById(R.id.rl_right).performClick();
		((CheckBox) messages.findViewById(R.id.cb_delete_all)).setChecked(true);
		messages.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, dao.queryBindingNoticesMessages(demo).size());
	}
}
