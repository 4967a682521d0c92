/*
 * Drives RegisterActivity through its email and phone forms against the stub cloud, which is
 * started before each test and stopped after the class. Fields are filled with type, and
 * clickToast submits the form and returns the toast text that each step checks. A successful
 * registration finishes the screen with a result for the login screen. The country picker and the
 * agreement page are built here from the intents the register screen starts. The picker's answer
 * is passed back with receiveResult.
 */
package com.talletro.icam.ui.activity.login;

import static com.talletro.icam.AppTestSupport.clickToast;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.widget.country.CountryActivity;

import java.time.Duration;
import java.util.Locale;

import cloudstub.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void cloud() throws Exception {
		AppTestSupport.startCloud();
	}

	@AfterClass
	public static void stop() {
		CloudServer.stop();
	}

	/**
	 * Switches to the email form. The phone form is hidden but keeps its space (INVISIBLE, not
	 * GONE).
	 */
	private static RegisterActivity emailForm(Intent start) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
		reg.findViewById(R.id.button_email).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_register_email).getVisibility());
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.ll_register_phone).getVisibility());
		return reg;
	}

	@Test
	public void emailRegistrationChecksNameAndEmailAndHandsTheAccountToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.newer_reg(null);
		// Login starts registration for a result. The intent is taken from its shadow, both to
		// build RegisterActivity and later to route the result back.
		Intent start = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = emailForm(start);
		type(reg, R.id.et_user_account, "newbie");
		type(reg, R.id.et_email, "newbie@example.com");
		type(reg, R.id.et_password, "secret99");
		assertEquals(reg.getString(R.string.email_reg_success), clickToast(reg, R.id.bt_reg_email));
		assertTrue(reg.isFinishing());
		ShadowActivity result = shadowOf(reg);
		// The register result is passed to login by hand, and login fills its account field with
		// the new name.
		shadowOf(login).receiveResult(start, result.getResultCode(), result.getResultIntent());
		assertEquals("newbie", text(login, R.id.account_num));
	}

	@Test
	public void emailFormRefusesBadInputTakenNameRegisteredEmailAndServerErrors() throws Exception {
		// Each submit stops at the first field that fails, so the fields below are corrected one
		// at a time to reach each message in turn.
		RegisterActivity reg = emailForm(null);
		type(reg, R.id.et_user_account, "12345");
		type(reg, R.id.et_email, "newbie@example");
		type(reg, R.id.et_password, "123456");
		// The name 12345 is refused first, while the email and the password are also bad.
		assertEquals(reg.getString(R.string.pls_input_legal_user), clickToast(reg, R.id.bt_reg_email));
		type(reg, R.id.et_user_account, "demo");
		assertEquals(reg.getString(R.string.pls_input_legal_email), clickToast(reg, R.id.bt_reg_email));
		type(reg, R.id.et_email, "demo@example.com");
		// With a legal name and email, 123456 is refused as too simple.
		assertEquals(reg.getString(R.string.pwd_small_or_simple), clickToast(reg, R.id.bt_reg_email));
		type(reg, R.id.et_password, "secret99");
		// With every field legal, demo is refused because that name is already taken.
		assertEquals(reg.getString(R.string.account_have_reg), clickToast(reg, R.id.bt_reg_email));
		type(reg, R.id.et_user_account, "newbie");
		// A free name with demo's registered email gets the illegal-email message.
		assertEquals(reg.getString(R.string.pls_input_legal_email), clickToast(reg, R.id.bt_reg_email));
		type(reg, R.id.et_user_account, "new bie");
		type(reg, R.id.et_email, "newbie@example.com");
		// A name with a space passes the screen's checks but fails at the server, which gives
		// exception_1110; the screen stays open.
		assertEquals(reg.getString(R.string.exception_1110), clickToast(reg, R.id.bt_reg_email));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void phoneRegistrationWithCountryPickerCountdownAndSmsCode() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.linear_choseCountry).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// The country picker is started with request code 12.
		assertEquals(12, pick.requestCode);
		CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick.intent).setup().get();
		// The picker's content root has the search field as its second child and the list as its
		// third.
		ViewGroup root = (ViewGroup) ((ViewGroup) countries.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText("Kingdom");
		ListView list = (ListView) root.getChildAt(2);
		// Filtering on Kingdom leaves a single country, which the item click picks.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(reg).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+44", text(reg, R.id.et_country_num));
		assertEquals("United Kingdom", text(reg, R.id.tv_countryName));
		// Typing a code looks up the name the other way round: +86 gives China.
		type(reg, R.id.et_country_num, "+86");
		assertEquals("China", text(reg, R.id.tv_countryName));

		type(reg, R.id.et_phone_number, "12345");
		assertEquals(reg.getString(R.string.pls_input_correct_phone), clickToast(reg, R.id.bt_reg));
		// The leading 0 is dropped, so the SMS goes to 8613812345678, the country code followed by
		// the rest of the number.
		type(reg, R.id.et_phone_number, "013812345678");
		type(reg, R.id.et_pwd, "secret99");
		reg.findViewById(R.id.bt_phonevalid).performClick();
		AppTestSupport.pumpUntil(() -> CloudServer.smsCode("8613812345678") != null);
		Button send = (Button) reg.findViewById(R.id.bt_phonevalid);
		// While the countdown runs, the button shows the seconds left and can't be clicked.
		assertTrue(send.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(send.isClickable());
		String code = CloudServer.smsCode("8613812345678");
		// This is any code but the real one; 111111 is used in case the real code is 000000.
		type(reg, R.id.et_valid_code, code.equals("000000") ? "111111" : "000000");
		assertEquals(reg.getString(R.string.common_code_error), clickToast(reg, R.id.bt_reg));
		// 100 seconds of looper time run the countdown out and restore the button's label and
		// click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertEquals(reg.getString(R.string.pls_click_get_code), send.getText().toString());
		assertTrue(send.isClickable());
		type(reg, R.id.et_valid_code, code);
		assertEquals(reg.getString(R.string.reg_success), clickToast(reg, R.id.bt_reg));
		assertTrue(reg.isFinishing());
		// The result extra, under the key accuontName, holds the country code joined to the
		// number.
		assertEquals("+8613812345678", shadowOf(reg).getResultIntent().getStringExtra("accuontName"));
	}

	@Test
	public void agreementPageFollowsTheLanguage() throws Exception {
		// The default locale is process-wide, so it is restored in finally; otherwise later tests
		// would run under the last tag set here.
		Locale before = Locale.getDefault();
		try {
			for (String[] lang : new String[][] { { "zh-CN", "https://account.vendor.example/agreement" },
					{ "tr-TR", "https://account.vendorgroup.example/tr/agreement" } }) {
				Locale.setDefault(Locale.forLanguageTag(lang[0]));
				RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
				reg.findViewById(R.id.tv_reg_agreement).performClick();
				// The agreement screen is built from the activity the click started.
				AgreementActivity agreement = AppTestSupport.openNext(AgreementActivity.class);
				assertEquals(lang[1], shadowOf((WebView) agreement.findViewById(R.id.wv_agreement))
						.getLastLoadedUrl());
			}
		} finally {
			Locale.setDefault(before);
		}
	}
}
