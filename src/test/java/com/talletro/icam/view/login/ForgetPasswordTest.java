/*
 * Robolectric tests of the password-reset flow against the cloud stub: ResetPwdActivity picks mail
 * or phone from the input, ForgetMailActivity asks for a reset link, and ForgetPhoneActivity sends
 * and checks an SMS code and then sets a new password. The stub is started before each test and
 * stopped once after the class, and its port is kept so a test can stop it and start it again on
 * the same one. Checks go through clickToast, which returns the toast a click shows, and through
 * polling for the views that change when the stub's replies arrive.
 */
package com.talletro.icam.view.login;

import static com.talletro.icam.AppTestSupport.clickToast;
import static com.talletro.icam.AppTestSupport.text;
import static com.talletro.icam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;

import cloudstub.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
	private int port;

	@Before
	public void cloud() throws Exception {
		// The port is kept so mailAndPhoneSendNothingWithoutTheirCaptcha can restart the stub
		// where the app expects it.
		port = AppTestSupport.startCloud();
	}

	@AfterClass
	public static void stop() {
		CloudServer.stop();
	}

	@Test
	public void resetPwdSendsAnEmailToForgetMailAndANumberToForgetPhone() throws Exception {
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		// the captcha that the screen asks for at its start has come
		AppTestSupport.pumpUntil(() -> ShadowLog.getLogsForTag("PML").stream().anyMatch(log -> log.msg.startsWith("code==")));
		// An address with no dot after the @ is refused with the valid-email toast.
		type(reset, R.id.et_input, "demo@example");
		assertEquals(reset.getString(R.string.info_input_valid_email), clickToast(reset, R.id.btn_next_step));
		type(reset, R.id.et_input, "demo@example.com");
		// A valid email starts ForgetMailActivity with the address and the captcha fetched at
		// start, and closes the reset screen.
		reset.findViewById(R.id.btn_next_step).performClick();
		Intent mail = AppTestSupport.nextStarted(ForgetMailActivity.class);
		assertEquals("demo@example.com", mail.getStringExtra("mail"));
		assertNotNull(mail.getStringExtra("captcha"));
		assertTrue(reset.isFinishing());
		reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		// A phone number starts ForgetPhoneActivity with it as "mobile" instead.
		type(reset, R.id.et_input, "13800000000");
		reset.findViewById(R.id.btn_next_step).performClick();
		assertEquals("13800000000", AppTestSupport.nextStarted(ForgetPhoneActivity.class).getStringExtra("mobile"));
	}

	@Test
	public void forgetMailShowsTheSentPanelOrTheErrorText() throws Exception {
		ForgetMailActivity mail = Robolectric.buildActivity(ForgetMailActivity.class).setup().get();
		type(mail, R.id.et_mail, "demo@example");
		assertEquals(mail.getString(R.string.info_input_valid_email), clickToast(mail, R.id.btn_reset_link));
		type(mail, R.id.et_mail, "nobody@example.com");
		// An email with no account gets the no-such-user toast, and the sent panel stays hidden.
		assertEquals(mail.getString(R.string.common_no_exit_uer), clickToast(mail, R.id.btn_reset_link));
		View sent = mail.findViewById(R.id.rl_mail_info);
		assertEquals(View.GONE, sent.getVisibility());
		type(mail, R.id.et_mail, "demo@example.com");
		mail.findViewById(R.id.btn_reset_link).performClick();
		// Once the reply arrives, a known email shows the sent panel in place of the form, keeping
		// the address in the field.
		AppTestSupport.pumpUntil(() -> sent.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, sent.getVisibility());
		assertEquals(View.GONE, mail.findViewById(R.id.rl_mail).getVisibility());
		assertEquals("demo@example.com", text(mail, R.id.et_mail));
	}

	/**
	 * When the captcha cannot be had (the network gone for a moment), neither the reset mail nor
	 * the SMS code is asked for without it.
	 */
	@Test
	public void mailAndPhoneSendNothingWithoutTheirCaptcha() throws Exception {
		ForgetMailActivity mail = Robolectric.buildActivity(ForgetMailActivity.class).setup().get();
		type(mail, R.id.et_mail, "demo@example.com");
		ForgetPhoneActivity phone = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
		AppTestSupport.pickCountry(phone, 0);
		type(phone, R.id.et_phone_number, "13800000000");
		// The stub is stopped before the clicks, so the captcha cannot be had; after restarting it
		// and clearing the toasts, two seconds pass with no toast, so nothing sent later shows one
		// either.
		CloudServer.stop();
		clickToast(mail, R.id.btn_reset_link);
		clickToast(phone, R.id.btn_send_code);
		CloudServer.start(port);
		ShadowToast.reset();
		AppTestSupport.pump(2000);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The number is checked by the rules of the country picked and asked for with its code. */
	@Test
	public void forgetPhoneTakesTheNumberOfTheCountryPicked() throws Exception {
		ForgetPhoneActivity phone = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
		AppTestSupport.pickCountry(phone, 3);
		// a British mobile number that no account has
		type(phone, R.id.et_phone_number, "7700900123");
		assertEquals(phone.getString(R.string.common_no_exit_uer), clickToast(phone, R.id.btn_send_code));
	}

	@Test
	public void forgetPhoneSendsAndChecksTheCodeAndSetsANewPasswordThatLogsIn() throws Exception {
		ForgetPhoneActivity phone = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
		AppTestSupport.pickCountry(phone, 0);
		type(phone, R.id.et_phone_number, "13800000000");
		View send = phone.findViewById(R.id.btn_send_code);
		send.performClick();
		// Once the code is sent, the button stops taking clicks and counts down as Resend in Ns.
		AppTestSupport.pumpUntil(() -> !send.isClickable());
		assertTrue(text(phone, R.id.btn_send_code).matches("Resend in \\d+s"));
		// The stub's SMS code for the number with the picked country's 86 prefix; the wrong code
		// typed next is chosen to differ from it.
		String code = CloudServer.smsCode("8613800000000");
		type(phone, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		// A wrong code is refused, and the code field is emptied.
		assertEquals(phone.getString(R.string.common_code_error), clickToast(phone, R.id.btn_next));
		assertEquals("", text(phone, R.id.et_code));
		type(phone, R.id.et_code, code);
		phone.findViewById(R.id.btn_next).performClick();
		View resetForm = phone.findViewById(R.id.rl_reset_phone);
		// The right code reveals the reset form after the reply.
		AppTestSupport.pumpUntil(() -> resetForm.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, resetForm.getVisibility());
		type(phone, R.id.et_password, "newpass1");
		type(phone, R.id.et_password_confirm, "newpass2");
		// Passwords that differ are refused with the no-match toast.
		assertEquals(phone.getString(R.string.digital_no_match), clickToast(phone, R.id.btn_reset));
		type(phone, R.id.et_password, "newpass1");
		type(phone, R.id.et_password_confirm, "newpass1");
		// Matching passwords reset it and close the screen, and the new password then signs in.
		assertEquals(phone.getString(R.string.common_reset_success), clickToast(phone, R.id.btn_reset));
		assertTrue(phone.isFinishing());
		AppTestSupport.signIn("demo", "newpass1");
	}
}
