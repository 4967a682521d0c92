/*
 * Lets a signed-in user change the account password. The password stored in the "spConfig"
 * preferences is decrypted and compared with the old-password field, both when that field loses
 * focus and when the confirm button is pressed. The new password then passes a chain of local
 * checks and InputChecker before a V3_USER_PASSWORD request is sent. On a successful reply,
 * DataReturn stores the new password encrypted, updates the SIP password and posts a delayed
 * message to myHandler. That message marks the user logged out and restarts LoginActivity in a
 * fresh task.
 */
package com.talletro.icam.view.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.login.ForgetMailActivity;
import com.talletro.icam.view.login.ForgetPhoneActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.widget.CustomForgetDialog;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.Locale;

public class ChangePwdActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_new_pwd_again;

	private ImageView titlebar_back;
	private Button btn_sure;

	private TextView tv_right_mark;
	private LinearLayout ll_old_pwd;

	/**
	 * Opened in onCreate before initViews, because initViews already reads it. The handler, the
	 * focus listener, onClick and DataReturn all use it afterwards.
	 */
	SharedPreferences sp;

	private static final int FINISH = 0x1;
	private static final int TO_LOGIN_ACTIVITY = 0x2;

	/**
	 * FINISH closes the screen after the back arrow has hidden the keyboard. TO_LOGIN_ACTIVITY
	 * ends the session after a password change.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case FINISH:
					finish();
					break;
				case TO_LOGIN_ACTIVITY:
					if (sp != null) {
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("isLoginOut", true);
						// The logout flag is committed on its own, before the account-name cleanup
						// below is committed separately.
						edit.commit();

						// For third-party logins, and for account names starting with "sr-"
						// (compared case-insensitively, so "SR-12" also matches), the saved
						// accuontName is blanked.
						if (sp.getBoolean("is_third_login", false)) {
							edit.putString("accuontName", "");
						}

						if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-")) {
							edit.putString("accuontName", "");
						}

						edit.putBoolean("is_third_login", false);
						edit.commit();
					}
					// NEW_TASK together with CLEAR_TASK discards the whole back stack, so the user
					// cannot navigate back into screens of the old session.
					startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		sp = getSharedPreferences("spConfig", MODE_PRIVATE);

		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops a FINISH still pending from the back arrow's 50 ms delay, so finish() is not
		// posted to a destroyed activity.
		myHandler.removeMessages(FINISH);
	}

	private void initViews() {
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(R.string.common_change_pwd);

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);

		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		tv_right_mark = (TextView) findViewById(R.id.tv_right_mark);
		ll_old_pwd = (LinearLayout) findViewById(R.id.ll_old_pwd);

		// A third-party user never typed a password. The stored one is therefore prefilled and its
		// row hidden, which lets the old-password comparison in onClick pass.
		if (sp.getBoolean("is_third_login", false)) {
			et_old_pwd.setText(Utils.decrypt(sp.getString("password", ""), "PASSWORD_KEY_PLACEHOLDER"));
			ll_old_pwd.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		titlebar_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		ll_old_pwd.setOnClickListener(this);

		// Checks the old password as soon as the field loses focus, before submit. Regaining focus
		// restores the focused background and hides the mark.
		et_old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					ll_old_pwd.setFocusable(false);

					String old_pwd = et_old_pwd.getText().toString().trim();
					// An empty field leaves the mark hidden instead of flagging an error.
					if (old_pwd != null && old_pwd.length() > 0) {
						if (old_pwd.equals(Utils.decrypt(sp.getString("password", ""), "PASSWORD_KEY_PLACEHOLDER"))) {
							// 旧密码正确,显示正确标记
							tv_right_mark.setVisibility(View.VISIBLE);
							tv_right_mark.setText("");
							tv_right_mark.setBackgroundResource(R.drawable.v2_et_yes);
						} else {
							flashUIWhenForgetPwd();
						}
					}
				} else {
					ll_old_pwd.setBackgroundResource(R.drawable.selector_shape_round_rect_ll_focused);
					tv_right_mark.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shows the error state: a red row background, and the mark switched from the tick image
	 * (background 0 clears it) to red socket_invalid_appsecret text.
	 */
	void flashUIWhenForgetPwd() {
		ll_old_pwd.setBackgroundResource(R.drawable.selector_shape_round_rect_ll_error);
		tv_right_mark.setVisibility(View.VISIBLE);
		tv_right_mark.setBackgroundResource(0);
		tv_right_mark.setTextColor(getResources().getColor(R.color.red));
		tv_right_mark.setText(getResources().getString(R.string.socket_invalid_appsecret));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 选择找回密码的方式(手机号或邮箱)
	 *
	 * @param view
	 */
	public void forget_pwd(View view) {
		// Index 0 of forgetPwd_way leads to phone recovery and index 1 to mail recovery, so the
		// array order must match the checks below.
		final String[] array = getResources().getStringArray(R.array.forgetPwd_way);

		CustomForgetDialog dialog = new CustomForgetDialog.Builder(ChangePwdActivity.this).setTitle(getResources().getString(R.string.common_select_forget_way)).setItems(array).setListener(new CustomForgetDialog.OnSelectListener() {
			@Override
			public void onSelect(int which) {

				if (which == 0) {
					Intent intent = new Intent(ChangePwdActivity.this, ForgetPhoneActivity.class);

					ChangePwdActivity.this.startActivity(intent);
				} else if (which == 1) {
					// 是邮箱方式
					Intent intent = new Intent(ChangePwdActivity.this, ForgetMailActivity.class);

					ChangePwdActivity.this.startActivity(intent);

				}

			}
		}).create();
		// The dialog closes only through a selection or the back key, not through a touch outside
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.titlebar_back) {
			Utils.hideKeyboard(this);
			// Finishing goes through myHandler 50 ms later instead of being called directly, so
			// hideKeyboard runs before the window closes.
			myHandler.sendEmptyMessageDelayed(FINISH, 50);
		} else if (id == R.id.btn_sure) {
			Utils.hideIme(ChangePwdActivity.this);
			String old_pwd = et_old_pwd.getText().toString().trim();
			String new_pwd = et_new_pwd.getText().toString().trim();
			String new_pwd_again = et_new_pwd_again.getText().toString().trim();

			// This runs before every other check. A mismatch with the decrypted stored password
			// shows the error state and stops without a toast.
			if (!et_old_pwd.getText().toString().trim().equals(Utils.decrypt(sp.getString("password", ""), "PASSWORD_KEY_PLACEHOLDER"))) {
				flashUIWhenForgetPwd();
				return;
			}

			// 当密码和手机号一致时,不允许进行修改
			if (!TextUtils.isEmpty(new_pwd) && app.getUserinfo().getPhone().equals(new_pwd)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_pwd_equal_phonenum);
			} else if (TextUtils.isEmpty(old_pwd)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_input_old_pwd);
				Utils.shake(ChangePwdActivity.this, et_old_pwd);
			} else if (TextUtils.isEmpty(new_pwd)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_input_pwd);
				Utils.shake(ChangePwdActivity.this, et_new_pwd);
			} else if (TextUtils.isEmpty(new_pwd_again)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_input_pwd_again);
				Utils.shake(ChangePwdActivity.this, et_new_pwd_again);
			} else if (old_pwd.equals(new_pwd)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_pwd_equal_old);
			} else if (!new_pwd.equals(new_pwd_again)) {
				CustomToast.show(ChangePwdActivity.this, R.string.setting_pwd_not_equal);
			} else {
				InputChecker.CheckResult cr = InputChecker.isPassword(new_pwd, this);
				if (!cr.isPass()) {
					CustomToast.show(ChangePwdActivity.this, cr.getDesc());
				} else {
					String accuontName = sp.getString("accuontName", "");
					// Only the auth token and the trimmed new password are sent; the old password
					// is checked locally only.
					sendRequest(RouteApiType.V3_USER_PASSWORD, RouteLibraryParams.V3UserPassword(ICamGlobal.getInstance().getUserinfo().getAuth(), new_pwd), true);
				}
			}
		}

	}

	@Override
	protected void DataReturn(boolean success, RouteApiType api_type, String result) {
		super.DataReturn(success, api_type, result);

		if (success) {
			switch (api_type) {
				case V3_USER_PASSWORD:
					// Encrypted with the same key that the decrypt calls in this class use, so
					// later comparisons here match the new password.
					sp.edit().putString("password", Utils.encrypt(et_new_pwd.getText().toString(), "PASSWORD_KEY_PLACEHOLDER")).commit();
					ICamGlobal.getInstance().setUserSipPwd(et_new_pwd.getText().toString());
					ICamGlobal.getInstance().registerAccountForce();
					// Logout happens 500 ms later through TO_LOGIN_ACTIVITY, after the SIP account
					// has been re-registered.
					myHandler.sendEmptyMessageDelayed(TO_LOGIN_ACTIVITY, 500);
					break;

				default:
					break;
			}
		}
	}

}
