/*
 * Resets a password by phone through three request chains on RouteLibraryController, with
 * OnSuccess branching on each reply's RouteApiType. Send code runs captcha, then SEND_CODE, then
 * the V3_APP_MOBILE number check, then V3_APP_SMS with the stored captcha, then a countdown
 * thread. Next sends a captcha request and, 1000 ms later, the SMS check; success swaps panels.
 * Reset sends V3_FORGET_MOBILE and closes after RESET_SUCCESS. country_code and area_code, set by
 * onSelect, decide how the number is sent. The time field is shared between the countdown thread
 * and the handler.
 */
package com.talletro.icam.view.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.error.ErrorUtil;
import com.talletro.icam.model.ChipsItem;
import com.talletro.icam.ui.activity.login.PhoneCheck;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomCountryDialog;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone-based password reset in two stages. rl_phone collects the number and the SMS code. After
 * the code is checked, rl_reset_phone collects the new password. The code is sent once a fresh
 * captcha has arrived; its check is preceded by a captcha request and a fixed 1000 ms handler delay.
 */
public class ForgetPhoneActivity extends BaseFragmentActivity implements View.OnClickListener,
		CustomCountryDialog.OnSelectListener {

	static {
		// Loads the native library once, when the class initializes, which is before onCreate
		// runs.
		System.loadLibrary("phone_check");
	}

	/**
	 * Empty until onSelect runs. It is put in front of the number after leading zeros are
	 * stripped. Picking code 44 with number "0123" sends "+44123"; picking 86 sends "86123".
	 */
	private String area_code = "";
	private static final int TIME = 20;
	/**
	 * Handler message codes. SEND_CODE and SMS_CHECK trigger requests; RESET_SUCCESS and
	 * RESET_FAIL close the screen with a toast.
	 */
	private static final int RESET_SUCCESS = 10;
	private static final int RESET_FAIL = -10;
	private static final int SEND_CODE = 11;
	/**
	 * Null until onSelect runs or the send-code button sets it. sendCode and the V3_APP_MOBILE
	 * reply choose their number format by whether it is null.
	 */
	private String country_code;
	/**
	 * Seconds left in the countdown. The worker thread decrements it, message 0 shows it, and
	 * message 1 restores it to 90.
	 */
	private int time = 90;
	private String guid;
	private Button btn_next;
	private Button btn_reset;
	private Context context;
	private EditText et_code;
	private String mobile;
	private Button btn_send_code;
	private String captcha;
	/** set by the send-code button: the reply to its captcha request then sends the code */
	private boolean sendCodeOnCaptcha;
	private EditText et_password;
	private EditText et_password_confirm;
	private RelativeLayout rl_phone;
	private RelativeLayout rl_reset_phone;
	private EditText et_phone_number;
	private static final int SMS_CHECK = 12;
	private TextView tv_reset_phonenumber;
	private ImageView titlebar_back;
	private TextView titlebar_right;
	private ImageView image_country;
	/**
	 * Bound to the main thread, so the countdown thread changes button text only through messages
	 * 0 and 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_CODE:
				sendCode();
				break;
			case SMS_CHECK:
				smsCheck();
				break;
			case RESET_SUCCESS:

				finish();
				CustomToast.show(context, R.string.common_reset_success);
				break;
			case RESET_FAIL:
				finish();
				CustomToast.show(context, R.string.common_reset_fail);
				break;
			case 0:
				btn_send_code.setText(String.format(getResources().getString(R.string.common_countdown), time));
				break;
			case 1:
				btn_send_code.setText(R.string.common_click_for_code);
				btn_send_code.setClickable(true);
				// Refills the counter so the next successful send counts down from 90 again.
				time = 90;
				break;

			}
		}
	};

	private final Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_phone);
		context = this;
		getGuid();
		initData();
		initView();
		initListener();
		// Runs on every creation, before any click can reach isValid.
		PhoneCheck.initSV();
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_reset_phone = (RelativeLayout) findViewById(R.id.rl_reset_phone);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		tv_reset_phonenumber = (TextView) findViewById(R.id.tv_reset_phonenumber);
		image_country = (ImageView) findViewById(R.id.image_country);
	}

	private void initListener() {
		titlebar_back.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		image_country.setOnClickListener(this);
	}

	private void initData() {

	}

	private String getGuid() {
		if (guid == null) {
			guid = AndroidDeviceInfo.getGuid(context);
		}
		return guid;
	}

	public void V3CAPTCHA() {

		RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_CAPTCHA,
				RouteLibraryParams.V3Captcha(guid), this);
	}

	/**
	 * Checks the raw untrimmed field text against the chosen or default country.
	 */
	public boolean isValid(String country, String phone) {
		return PhoneCheck.isValid(country, phone);
	}

	@Override
	public void onClick(View v) {
		String phone_number = "";
		if (v.getId() == R.id.titlebar_back) {
			finish();
		} else if (v.getId() == R.id.btn_send_code) {

			// With no country picked in onSelect the number is taken as Chinese ("CHN").
			if (TextUtils.isEmpty(country_code)) {
				// Because this sets country_code, a send started here always takes sendCode's
				// area_code branch. area_code stays empty unless onSelect has run.
				country_code = "CHN";
			}
			phone_number = et_phone_number.getText().toString();
			// Checks run in order: empty, then country validity, then isMobile, then length. Only
			// the first one that fails shows its toast.
			if (TextUtils.isEmpty(et_phone_number.getText().toString())) {
				CustomToast.show(this, R.string.login_input_phone);
			} else if (!isValid(country_code, phone_number)) {
				CustomToast.show(this, R.string.pls_input_correct_phone);
			} else {

				// A failed isMobile check shows a toast and stops. Fewer than 8 characters clears the
				// field and stops. Otherwise a captcha is requested, and its reply sends the code.
				if (!InputChecker.isMobile(et_phone_number.getText().toString())) {
					CustomToast.show(this, R.string.info_input_vaild_phone);
				} else if (et_phone_number.getText().length() < 8) {
					et_phone_number.setText("");
					CustomToast.show(context, R.string.info_input_vaild_phone);
				} else {
					// request a captcha first, then send the code once it has arrived
					sendCodeOnCaptcha = true;
					V3CAPTCHA();
				}
			}

		} else if (v.getId() == R.id.btn_next) {
			if (TextUtils.isEmpty(et_phone_number.getText().toString())) {
				CustomToast.show(this, R.string.login_input_phone);
			} else if (TextUtils.isEmpty(et_code.getText().toString())) {
				CustomToast.show(this, R.string.login_input_codes);
			} else {
				// sendCodeOnCaptcha is not set, so the reply to this request only updates captcha.
				// SMS_CHECK fires after 1000 ms whether or not that reply has arrived.
				V3CAPTCHA();
				handler.sendEmptyMessageDelayed(SMS_CHECK, 1000);
			}
		} else if (v.getId() == R.id.btn_reset) {
			// Both entries are trimmed before comparing, so "abc " and "abc" match. A mismatch
			// clears both fields.
			String pwd = et_password.getText().toString().trim();
			String confirm_pwd = et_password_confirm.getText().toString().trim();
			if (pwd.isEmpty()) {
				CustomToast.show(this, R.string.config_please_input_password);
				return;
			}
			if (confirm_pwd.isEmpty()) {
				CustomToast.show(this, R.string.setting_verify_new_pwd);
				return;
			}
			if (!pwd.equals(confirm_pwd)) {
				CustomToast.show(this, R.string.digital_no_match);
				et_password.setText("");
				et_password_confirm.setText("");
				return;
			}
			// resetPwd reads the phone, code and password fields again rather than using these
			// local strings.
			resetPwd();

		} else if (v.getId() == R.id.image_country) {

			// Each entry is split three ways: the name is the text before the first "*", the
			// number is the text after the first "+", and the code is the third "*"-separated
			// part.
			final String[] countries = getResources().getStringArray(R.array.country_code_list_forget);
			TypedArray imgs = getResources().obtainTypedArray(R.array.flags);
			List<ChipsItem> arrCountry = new ArrayList<ChipsItem>();
			for (int i = 0; i < countries.length; i++) {
				// Stays -1 when the lookup throws, and that value is passed to ChipsItem.
				int img = -1;
				try {
					img = imgs.getResourceId(i, -1);
				} catch (Exception e) {

				}
				String country = countries[i].split("\\*")[0];
				String number = countries[i].split("\\+")[1];
				String country_code = countries[i].split("\\*")[2];
				arrCountry.add(new ChipsItem(country, img, number, country_code));
			}
			// Returns the TypedArray after the loop, once every flag id has been read.
			imgs.recycle();
			new CustomCountryDialog.Builder(this).setChipsItem(arrCountry).setListener(this).create().show();
		}

	}

	private void smsCheck() {

		// Sends the typed code with the same number form as sendCode's second branch: area_code
		// plus the trimmed number without leading zeros.
		RouteLibraryController.getInstance().doRequest(
				context,
				RouteApiType.V3_APP_SMS_CHECK,
				RouteLibraryParams.V3SmsCheck(guid, area_code
						+ et_phone_number.getText().toString().trim().replaceAll("^(0+)", ""), et_code.getText()
						.toString().trim()), this);
	}

	public void resetPwd() {

		// Sends the number form, the SMS code and the trimmed new password in one request. The
		// code field still holds what was checked on the first panel.
		RouteLibraryController.getInstance().doRequest(
				context,
				RouteApiType.V3_FORGET_MOBILE,
				RouteLibraryParams.V3ForgetMobile(guid, area_code
						+ et_phone_number.getText().toString().trim().replaceAll("^(0+)", ""), et_code.getText()
						.toString().trim(), et_password.getText().toString().trim()), this);

	}

	public void sendCode() {
		// When null, the untrimmed number goes out with "CHN" and no area_code. Otherwise it is
		// area_code plus the trimmed, zero-stripped number with country_code.
		if (country_code == null) {
			RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_MOBILE,
					RouteLibraryParams.V3Mobile(guid, et_phone_number.getText().toString(), "CHN"), this);
		} else {
			RouteLibraryController.getInstance().doRequest(
					context,
					RouteApiType.V3_APP_MOBILE,
					RouteLibraryParams.V3Mobile(guid,
							area_code + et_phone_number.getText().toString().trim().replaceAll("^(0+)", ""),
							country_code), this);
		}

	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		super.OnSuccess(apiType, json);
		JSONObject jsonObject;

		switch (apiType) {
		case V3_APP_CAPTCHA:
			try {

				jsonObject = new JSONObject(json);
				captcha = jsonObject.getString("captcha");
				Log.d("PML", "code==" + captcha);
				// Clearing the flag means captcha replies requested by Next or by a failed code
				// check do not send another code.
				if (sendCodeOnCaptcha) {
					sendCodeOnCaptcha = false;
					handler.sendEmptyMessage(SEND_CODE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_APP_SMS:
			try {
				JSONObject jsonObjectdata = new JSONObject(json);
				// Status 0 shows the server error. Status 1 locks the button and starts the
				// countdown. Other values do nothing.
				if (jsonObjectdata.getInt("status") == 0) {
					Log.d("PML", "失败error_msg==" + jsonObjectdata.getString("error_msg"));
					String returnMsg = ErrorUtil.errorMsg(context, jsonObjectdata);
					CustomToast.show(context, returnMsg);
				}
				if (jsonObjectdata.getInt("status") == 1) {
					btn_send_code.setClickable(false);
					btn_send_code.setText(String.format(getResources().getString(R.string.common_countdown), time));
					// From 90, the thread posts message 0 and sleeps one second for each step, 90
					// ticks in all. When time reaches 0 it posts message 1 once.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (time > 0) {
								handler.sendEmptyMessage(0);
								if (time <= 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								time--;
							}
							handler.sendEmptyMessage(1);
						}
					}).start();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_FORGET_MOBILE:
			try {

				jsonObject = new JSONObject(json);

				// Any status other than 0 logs result and closes after 1000 ms. If result is
				// absent, getInt throws, and the catch leaves the screen open.
				if (jsonObject.getInt("status") == 0) {
					Log.d("PML", "error_msg==" + jsonObject.getString("error_msg"));
					String returnMsg = ErrorUtil.errorMsg(context, jsonObject);
					CustomToast.show(context, returnMsg);
				} else {
					Log.d("PML", "result==" + jsonObject.getInt("result"));
					handler.sendEmptyMessageDelayed(RESET_SUCCESS, 1000);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_APP_MOBILE:
			try {
				jsonObject = new JSONObject(json);
				JSONObject jsonObjectData = jsonObject.getJSONObject("valid");
				Log.d("PML", "captcha==" + captcha);

				// An SMS is requested only for status 1, phone 1 and user 0. It uses the captcha
				// stored by the last captcha reply.
				if (jsonObject.getInt("status") == 1 && jsonObjectData.getInt("phone") == 1
						&& jsonObjectData.getInt("user") == 0) {

					et_code.setFocusable(true);
					et_code.requestFocus();

					if (country_code == null) {
						RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_SMS,
								RouteLibraryParams.V3Sms(guid, et_phone_number.getText().toString(), captcha, "CHN"),
								this);
					} else {
						RouteLibraryController.getInstance().doRequest(
								context,
								RouteApiType.V3_APP_SMS,
								RouteLibraryParams.V3Sms(guid, area_code
										+ et_phone_number.getText().toString().trim().replaceAll("^(0+)", ""),
										captcha, country_code), this);
					}
				}
				// These checks are independent of the one above. phone 0 and user 1 each clear the
				// number and show their own toast.
				if (jsonObjectData.getInt("phone") == 0) {
					et_phone_number.setText("");
					CustomToast.show(context, R.string.info_input_vaild_phone);
				}
				if (jsonObjectData.getInt("user") == 1) {
					et_phone_number.setText("");
					CustomToast.show(context, R.string.common_no_exit_uer);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_APP_SMS_CHECK:
			try {
				jsonObject = new JSONObject(json);
				// Status 1 with result 1 moves to the password panel. Result 0 clears the code and
				// asks for a new captcha. Status 0 also shows error_msg.
				if (jsonObject.getInt("status") == 1 && jsonObject.getInt("result") == 1) {
					rl_reset_phone.setVisibility(View.VISIBLE);
					rl_phone.setVisibility(View.GONE);
					tv_reset_phonenumber.setText(et_phone_number.getText().toString());
				} else if (jsonObject.getInt("result") == 0) {

					et_code.setText("");
					CustomToast.show(context, R.string.common_code_error);
					V3CAPTCHA();
				}
				if (jsonObject.getInt("status") == 0) {
					CustomToast.show(context, "" + jsonObject.getString("error_msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	@Override
	public void onSelect(ChipsItem chipsItem) {
		image_country.setImageResource(chipsItem.getImageid());
		country_code = chipsItem.getCountry_code();
		// Code 86 is stored as is; any other code gets a "+" in front, so 44 becomes "+44".
		if (chipsItem.getCode().equals("86")) {
			area_code = chipsItem.getCode();
		} else {
			area_code = "+" + chipsItem.getCode();
		}
		Log.d("YZ", "country_code==" + country_code + " ;area_code==" + area_code);

	}
}
