/*
 * Feeds ErrorUtil.errorMsg a failed server reply built from each table row and compares its text
 * with the mapped string. The same code, such as 400, 403 or 451, gives different texts depending
 * on the error message.
 */
package com.talletro.icam.error;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talletro.icam.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilTest {

	@Test
	public void mapsEachServerErrorItKnows() throws Exception {
		// Wrong Password (401), Invalid Username and Invalid Code go through the login and registration screens' tests.
		Object[][] table = { { 400, "Invalid Password.", R.string.pwd_small_or_simple },
				{ 400, "invalid param.", R.string.param_error_or_illegal }, { 403, "Register Conflict.", R.string.email_have_reg }, { 403, "Too Many Trials.", R.string.sms_too_trials },
				{ 403, "Invalid Captcha.", R.string.sms_send_frequently }, { 429, "Too Many Requests.", R.string.sms_send_frequently },
				{ 451, "Email Not Registerred.", R.string.email_not_registerred },
				{ 451, "No Email Binded With Username.", R.string.no_email_binded_with_username },
				{ 400, "Something Else.", 0 }, { 404, "Not Found.", 0 } };
		// Each row holds the code, the message and the expected string id. An id of 0 means no
		// mapping, so the expected text is empty.
		Context context = RuntimeEnvironment.getApplication();
		for (Object[] row : table) {
			JSONObject reply = new JSONObject().put("status", 0).put("error_code", row[0]).put("error_msg", row[1]);
			// The row's message labels the assertion, so a failure shows which row broke.
			assertEquals(row[1].toString(), (int) row[2] == 0 ? "" : context.getString((int) row[2]), ErrorUtil.errorMsg(context, reply));
		}
	}
}
