/*
 * Sends the email-reset steps as requests through the shared RouteLibraryController and receives
 * every reply in OnSuccess, which branches on the RouteApiType. The fields guid, mail and captcha
 * carry state between steps. Each must hold a value before the request that reads it is sent.
 * Replies that change the screen or close it go through the handler. Its messages arrive in the
 * order they were posted.
 */
package com.talletro.icam.view.login;

import android.content.Context;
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

import com.talletro.icam.R;
import com.talletro.icam.error.ErrorUtil;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset by email. The button first asks for a captcha, then once it has arrived checks
 * the address (V3_APP_EMAIL), and only then requests the reset mail (V3_FORGET_EMAIL) with that
 * captcha.
 */
public class ForgetMailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int INVALID_MAIL = -10;
	private static final int VALID_MAIL = 10;
	private static final int RESET = 2;
	/**
	 * Message codes handled by the handler below. FORGET_EMAIL_SUCCESS is posted 500 ms after a
	 * reset reply with status 1.
	 */
	private static final int FORGET_EMAIL_Failed = 0;
	private static final int FORGET_EMAIL_SUCCESS = 1;
	private Context context;
	private Button btn_reset_link;
	private String mail;
	private EditText et_mail;
	private String captcha;
	private String guid;
	private RelativeLayout rl_mail;
	private RelativeLayout rl_mail_info;
	private ImageView titlebar_back;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case RESET:
				resetLink();
				break;
			case FORGET_EMAIL_Failed:
				finish();
				CustomToast.show(ForgetMailActivity.this, R.string.common_reset_fail);
				break;
			case FORGET_EMAIL_SUCCESS:
				rl_mail.setVisibility(View.GONE);
				rl_mail_info.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_mail);
		context = this;
		// Runs after context is set, because getGuid passes context to AndroidDeviceInfo. Runs
		// before any click, because the request methods read the guid field directly.
		getGuid();
		initData();
		initView();
		initListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed FORGET_EMAIL_SUCCESS so it cannot change views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		rl_mail = (RelativeLayout) findViewById(R.id.rl_mail);
		rl_mail_info = (RelativeLayout) findViewById(R.id.rl_mail_info);
		btn_reset_link = (Button) findViewById(R.id.btn_reset_link);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		et_mail = (EditText) findViewById(R.id.et_mail);
	}

	private void initListener() {
		btn_reset_link.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
	}

	private void initData() {
	}

	public void V3CAPTCHA() {

		RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_CAPTCHA,
				RouteLibraryParams.V3Captcha(guid), this);
	}

	/**
	 * Fetches the id once and caches it; later calls return the cached field.
	 */
	private String getGuid() {
		if (guid == null) {
			guid = AndroidDeviceInfo.getGuid(context);
		}
		return guid;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_back) {
			finish();
		}
		if (v.getId() == R.id.btn_reset_link) {
			Utils.hideKeyboard(ForgetMailActivity.this);
			// The trimmed address is kept in the mail field for resetLink and forgetMail, which
			// run later from replies.
			mail = et_mail.getText().toString().trim();
			if (TextUtils.isEmpty(mail)) {
				CustomToast.show(context, R.string.config_please_input_mail);
				return;
			} else {
				if (!InputChecker.isEmail(mail)) {
					CustomToast.show(ForgetMailActivity.this, R.string.info_input_valid_email);
					return;
				}

				// request a captcha first, then send the reset link once it has arrived
				V3CAPTCHA();
			}

		}

	}

	/**
	 * Sends the address check. Its reply, handled under V3_APP_EMAIL, decides whether forgetMail
	 * is called.
	 */
	private void resetLink() {

		RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_EMAIL,
				RouteLibraryParams.V3Email(guid, mail), this);
	}

	private void forgetMail() {
		// The country comes from the device locale, lowercased. For example, Locale.US gives "us".
		Locale defLocale = Locale.getDefault();
		String country = defLocale.getCountry().toLowerCase();

		RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_FORGET_EMAIL,
				RouteLibraryParams.V3ForgetEmail(guid, mail, captcha, country), this);
	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		super.OnSuccess(apiType, json);
		JSONObject jsonObject;
		switch (apiType) {
		case V3_APP_EMAIL:
			try {
				jsonObject = new JSONObject(json);
				JSONObject jsonObjectData = jsonObject.getJSONObject("valid");
				// Only email 1 together with user 0 leads to the reset mail. With email 0 and user
				// 0, the invalid-address toast shows, and then the else-if below also runs.
				if (jsonObjectData.getInt("email") == 1 && jsonObjectData.getInt("user") == 0) {
					forgetMail();
				}
				if (jsonObjectData.getInt("email") == 0) {

					CustomToast.show(context, R.string.info_input_valid_email);
				}
				// When neither user nor email is 1 the field is cleared and error_msg shown. A reply
				// without error_msg throws and lands in the catch below.
				if (jsonObjectData.getInt("user") == 1) {
					CustomToast.show(context, R.string.common_no_exit_uer);
				} else if (jsonObjectData.getInt("email") != 1) {
					et_mail.setText("");
					CustomToast.show(context, "" + jsonObject.getString("error_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_FORGET_EMAIL:
			try {

				jsonObject = new JSONObject(json);
				// Status 1 shows the info panel after 500 ms. Status 0 shows the text ErrorUtil
				// builds from the reply. Any other status does nothing.
				if (jsonObject.getInt("status") == 1) {
					handler.sendEmptyMessageDelayed(FORGET_EMAIL_SUCCESS, 500);
				} else if (jsonObject.getInt("status") == 0) {
					String returnMsg = ErrorUtil.errorMsg(context, jsonObject);
					CustomToast.show(context, returnMsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case V3_APP_CAPTCHA:
			try {

				jsonObject = new JSONObject(json);
				// Stored for forgetMail. Posting RESET rather than calling resetLink directly lets
				// this handler finish before the address check is sent.
				captcha = jsonObject.getString("captcha");
				Log.d("PML", "code==" + captcha);
				handler.sendEmptyMessage(RESET);

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without a captcha key ends the chain here with the failure toast, so no
				// address check is sent.
				CustomToast.show(context, R.string.common_reset_fail);
			}
			break;

		}
	}
}
