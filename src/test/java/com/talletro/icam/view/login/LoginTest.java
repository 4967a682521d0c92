/*
 * Robolectric tests drive the account login screen through its own widgets against a local cloud
 * server that is restarted before every test and stopped once after the class. The helper open
 * builds and resumes a fresh LoginActivity. The helper login types into the two fields, taps the
 * login button and waits until the attempt ends. The helper click finds text links in the view
 * tree. Each test then checks what the screen left behind: the stored preferences, the latest
 * toast, the next started activity and the push state.
 */
package com.talletro.icam.view.login;

import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cloudstub.CloudServer;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.ui.activity.login.RegisterActivity;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.lan.LanDeviceActivity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.setting.TestSettingActivity;
import com.talletro.icam.view.widget.CustomCountryDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The application under test, so the preferences read here are the ones the screen itself
	 * wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences sp;
	/**
	 * Port of this test's cloud server, kept so the server-switch test can name the server by host
	 * and port.
	 */
	private int port;

	@Before
	public void cloud() throws Exception {
		// A fresh cloud server for each test, so accounts changed by one test do not leak into the
		// next.
		port = AppTestSupport.startCloud();
		sp = app.getSharedPreferences("spConfig", 0);
	}

	@AfterClass
	public static void stopCloud() {
		// Runs once after every test in the class, leaving the last server running until then.
		CloudServer.stop();
	}

	private static LoginActivity open() {
		// setup() runs create, start and resume, so views and listeners exist before a test
		// touches them.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * The wait ends on either result: a failed attempt leaves the button enabled again, and a
	 * successful one finishes the screen. A missing field therefore returns at once, with the
	 * message already shown.
	 */
	private static void login(Activity a, String account, String password) throws InterruptedException {
		type(a, R.id.account_num, account);
		type(a, R.id.password, password);
		View btn = a.findViewById(R.id.btn_login);
		btn.performClick();
		AppTestSupport.pumpUntil(() -> btn.isEnabled() || a.isFinishing());
	}

	/** Clicks the view showing the text, as the layout's onClick links have no id. */
	private static boolean click(View v, String text) {
		// Depth-first search that taps the first TextView, or subclass such as Button, whose text
		// equals the given string, and returns that tap's result.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		// The instanceof test in the loop condition stops the loop at once for leaf views, so the
		// cast never meets a non-group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), text))
				return true;
		// No view showed the text; callers ignore the result, so a missing link shows up as a
		// failed assertion later on.
		return false;
	}

	@Test
	public void loginOpensMainAndSavesAccountHistoryPasswordAndFlags() throws Exception {
		LoginActivity login = open();
		// Push stays stopped while nobody is signed in.
		assertTrue(JPushInterface.isPushStopped(app));
		login(login, "demo", "demo1234");
		AppTestSupport.awaitNext(MainActivity.class);
		assertTrue(login.isFinishing());
		// The stored account name, the one-entry history set, remember-password on and the
		// logged-out flag off are all written by a successful login.
		assertEquals("demo", sp.getString("accuontName", null));
		assertEquals(Collections.singleton("demo"), app.getSharedPreferences("spUsers", 0).getStringSet("login_users", null));
		assertTrue(sp.getBoolean("isRemPass", false));
		assertFalse(sp.getBoolean("isLoginOut", true));
		// The password is stored encrypted; decrypting it with the same key must give back exactly
		// what was typed.
		assertEquals("demo1234", Utils.decrypt(sp.getString("password", ""), "PASSWORD_KEY_PLACEHOLDER"));
		assertFalse(JPushInterface.isPushStopped(app));
		// Push resumes after login and carries the alias that this test expects for demo.
		assertEquals("100001", JPushInterface.getAlias(app));
	}

	@Test
	public void emptyFieldsGatewayAccountAndWrongPasswordStayOnTheScreen() throws Exception {
		LoginActivity login = open();
		TextView info = login.findViewById(R.id.tv_info);
		// Empty account and empty password are caught on the screen itself and reported in
		// tv_info, before any request is sent.
		login(login, "", "");
		assertEquals(login.getString(R.string.config_please_input_account), info.getText().toString());
		login(login, "demo", "");
		assertEquals(login.getString(R.string.config_please_input_password), info.getText().toString());
		// An account of the sr-<id> form is refused with a toast that points to gateway login.
		login(login, "sr-50294d000001", "gw123456");
		assertEquals(login.getString(R.string.login_with_v5), ShadowToast.getTextOfLatestToast());
		login(login, "demo", "demo9999");
		// A wrong password reaches the cloud and comes back as the error text for exception_1111.
		assertEquals(login.getString(R.string.exception_1111), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		// None of the four attempts started another screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void checkBoxesAndAccountHistory() {
		// History is stored before the screen opens, so the account field's adapter is built from
		// these two names.
		app.getSharedPreferences("spUsers", 0).edit().putStringSet("login_users", new HashSet<String>(Arrays.asList("demo", "friend"))).commit();
		LoginActivity login = open();
		CheckBox rem = login.findViewById(R.id.ck_remPass), auto = login.findViewById(R.id.ck_autoLogin);
		rem.performClick();
		// With remember-password toggled, auto-login stays off, and turning auto-login on turns
		// remember-password on: auto-login never stands without it.
		assertFalse(auto.isChecked());
		auto.performClick();
		assertTrue(rem.isChecked());
		EditText pwd = login.findViewById(R.id.password);
		login.findViewById(R.id.cb_pwd_show).performClick();
		// The show-password box switches the input type between the visible-password and the
		// password variation, and a second tap switches it back.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		login.findViewById(R.id.cb_pwd_show).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		AutoCompleteTextView account = login.findViewById(R.id.account_num);
		assertEquals(2, account.getAdapter().getCount());
		account.showDropDown();
		// HashSet order is not fixed, so the position of "friend" is looked up rather than
		// assumed.
		int friend = "friend".equals(account.getAdapter().getItem(0)) ? 0 : 1;
		// The drop-down's list is reached through the private mPopup field, read by reflection.
		ListPopupWindow popup = ReflectionHelpers.getField(account, "mPopup");
		popup.getListView().performItemClick(null, friend, friend);
		assertEquals("friend", account.getText().toString());
	}

	/** A digit typed first marks a phone number; the area code picked is put before it. */
	@Test
	public void areaCodePickerPrefixesPhoneAccounts() throws Exception {
		LoginActivity login = open();
		EditText account = login.findViewById(R.id.account_num);
		// Appended one character at a time, so each character goes through the screen's text
		// handling as a separate keystroke, and the leading digit marks a phone number.
		for (char c : "13800000000".toCharArray())
			account.append(String.valueOf(c));
		ImageView country = login.findViewById(R.id.image_country);
		assertEquals(View.VISIBLE, country.getVisibility());
		country.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomCountryDialog);
		ListView list = dialog.findViewById(R.id.dialog_listview);
		// The picker lists one row per entry of country_code_list_forget.
		assertEquals(login.getResources().getStringArray(R.array.country_code_list_forget).length, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertFalse(dialog.isShowing());
		assertEquals("China", text(login, R.id.tv_aera_code));
		TypedArray flags = login.getResources().obtainTypedArray(R.array.flags);
		// The flag shown has the same index in flags as the row picked, here 0.
		assertEquals(flags.getResourceId(0, -1), shadowOf(country.getDrawable()).getCreatedFromResId());
		type(login, R.id.password, "demo1234");
		login.findViewById(R.id.btn_login).performClick();
		AppTestSupport.awaitNext(MainActivity.class);
		// The saved account is the area code before the number: "86" + "13800000000" gives
		// "8613800000000".
		assertEquals("8613800000000", sp.getString("accuontName", null));
	}

	/**
	 * An account set at once (pasted, picked) is judged by all its text: a number is a phone number
	 * and gets the area code; a name that starts with a digit is not one.
	 */
	@Test
	public void wholeAccountTextDecidesWhetherItIsAPhoneNumber() throws Exception {
		LoginActivity login = open();
		ImageView country = login.findViewById(R.id.image_country);
		EditText account = login.findViewById(R.id.account_num);
		account.append("1");
		account.append("a");
		// A letter after the first digit means the account is not a phone number, so the area-code
		// icon hides.
		assertEquals(View.GONE, country.getVisibility());
		// type sets the whole text in one go, and "13800000000" is all digits, so it counts as a
		// phone number.
		type(login, R.id.account_num, "13800000000");
		assertEquals(View.VISIBLE, country.getVisibility());
		AppTestSupport.pickCountry(login, 0);
		type(login, R.id.password, "demo1234");
		login.findViewById(R.id.btn_login).performClick();
		AppTestSupport.awaitNext(MainActivity.class);
		assertEquals("8613800000000", sp.getString("accuontName", null));
	}

	@Test
	public void linksForgotPasswordChooserAndHiddenAccountsOpenTheirScreens() throws Exception {
		LoginActivity login = open();
		View root = login.getWindow().getDecorView();
		click(root, login.getString(R.string.login_newer_reg));
		ShadowActivity.IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
		// Registration is started for a result under LOGIN_REQ; its reply's accuontName extra then
		// fills the account field.
		assertEquals(LoginActivity.LOGIN_REQ, reg.requestCode);
		shadowOf(login).receiveResult(reg.intent, Activity.RESULT_OK, new Intent().putExtra("accuontName", "friend"));
		assertEquals("friend", text(login, R.id.account_num));
		// Empties the record of started activities, so the next lookup sees only the gateway
		// screen.
		shadowOf(app).clearNextStartedActivities();
		click(root, "Gateway login");
		AppTestSupport.nextStarted(LoginV5Activity.class);
		Class<?>[] ways = { ForgetPhoneActivity.class, ForgetMailActivity.class };
		// Chooser row 0 leads to the phone reset screen and row 1 to the mail reset screen, in the
		// order of forgetPwd_way.
		for (int which = 0; which < 2; which++) {
			click(root, login.getString(R.string.login_forget_pwd_title));
			Dialog chooser = ShadowDialog.getLatestDialog();
			assertEquals(login.getString(R.string.common_select_forget_way),
					((TextView) chooser.findViewById(R.id.tv_dialog_title)).getText().toString());
			ListView list = chooser.findViewById(R.id.lv_dialog);
			assertEquals(login.getResources().getStringArray(R.array.forgetPwd_way)[which], list.getAdapter().getItem(which));
			list.performItemClick(null, which, which);
			assertEquals(ways[which].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// These hidden codes open their screens even with an empty password, instead of showing
		// the missing-password message.
		login(login, "*#test0930#", "");
		AppTestSupport.nextStarted(TestSettingActivity.class);
		login(login, "*#lan6688#", "");
		AppTestSupport.nextStarted(LanDeviceActivity.class);
	}

	@Test
	public void serverSwitchAsksTheNamedServerAndShowsTheDomain() throws Exception {
		LoginActivity login = open();
		CheckBox sw = login.findViewById(R.id.cb_switch_sever);
		sw.performClick();
		// With the server-name field still empty, the switch does not stay on.
		assertFalse(sw.isChecked());
		type(login, R.id.et_server_name, "localhost:" + port);
		sw.performClick();
		TextView domain = login.findViewById(R.id.tv_server_name);
		// The domain label is filled in only after the named server answers, so the test waits for
		// it.
		AppTestSupport.pumpUntil(() -> domain.length() > 0);
		assertTrue(sp.getBoolean("isSwitchServer", false));
		assertEquals("localhost:" + port, sp.getString("serverPath", null));
		assertEquals("\u5f53\u524d\u57df\u540d\uff1a127.0.0.1:" + port, domain.getText().toString());
		assertEquals("127.0.0.1:" + port, ICamGlobal.getInstance().getServerPath());
	}

	/**
	 * QQ and Weibo sign in through their SDKs, then V3_LOGIN_THIRD; the password saved is the
	 * reply's shash decoded with the suid, which the login screen's own auto-login then uses.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void qqAndWeiboLogInThroughLoginThird() throws Exception {
		LoginActivity login = open();
		// Under the zh-rCN qualifier the QQ button is visible.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button_qq).getVisibility());
		login.findViewById(R.id.login_button_qq).performClick();
		AppTestSupport.awaitNext(MainActivity.class);
		assertTrue(sp.getBoolean("is_third_login", false));
		assertTrue(sp.getString("accuontName", "").startsWith("qq_"));
		// A second screen opened with no taps reaches the main screen on its own, which shows that
		// the saved password is used for auto-login.
		open();
		AppTestSupport.awaitNext(MainActivity.class);
		// With the logged-out flag set, the next screen stays open, so the Weibo button can be
		// tapped.
		sp.edit().putBoolean("isLoginOut", true).commit();
		open().findViewById(R.id.login_button_sina).performClick();
		AppTestSupport.awaitNext(MainActivity.class);
		assertTrue(sp.getString("accuontName", "").startsWith("weibo_"));
	}
}
