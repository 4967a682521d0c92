/*
 * Drives the email sign-up screen: it binds the account, email and password fields, checks them
 * locally when the register button is pressed, and then hands them to an EmailRegisterPresenter in
 * stages. The presenter answers through MyHandler messages, so each server step starts only after
 * the one before it succeeds: first the username check, then the email check, then the captcha
 * step with the stored credentials. On success the activity finishes and returns the account name.
 * The username, email and password fields are filled by checkInput and read later by the handler,
 * so they hold the values from the last accepted press.
 */
package com.talletro.icam.ui.activity.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.talletro.icam.R;
import com.talletro.icam.ui.activity.base.BaseView;
import com.talletro.icam.ui.activity.login.presenter.EmailRegisterPresenter;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.utils.KeyBoard;

public class EmailRegisterView extends BaseView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private Activity activity;
	private Button bt_reg_email;
	private CheckBox cb_pwd_show;
	private EditText et_password;
	private EditText et_user_account;
	String password;
	private EmailRegisterPresenter emailRegisterPresenter;
	private EditText et_email;
	String email;
	String username;

	/**
	 * The presenter is built last, after the views and listeners exist, and is given this view so
	 * it can report back to it.
	 */
	public EmailRegisterView(Activity activity) {
		super(activity);
		this.activity = activity;
		initViews();
		initListeners();
		this.emailRegisterPresenter = new EmailRegisterPresenter(activity, this);
	}

	private void initViews() {
		this.et_user_account = ((EditText) this.activity.findViewById(R.id.et_user_account));
		this.et_email = ((EditText) this.activity.findViewById(R.id.et_email));
		this.et_password = ((EditText) this.activity.findViewById(R.id.et_password));
		this.cb_pwd_show = ((CheckBox) this.activity.findViewById(R.id.cb_pwd_show_email));
		this.bt_reg_email = ((Button) this.activity.findViewById(R.id.bt_reg_email));
	}

	private void initListeners() {
		this.cb_pwd_show.setOnCheckedChangeListener(this);
		this.bt_reg_email.setOnClickListener(this);
	}

	/**
	 * Reads and trims all three fields into the shared fields before any check, so they are stored
	 * even when a check fails. The checks stop at the first failure and show one toast for it, in
	 * this order: empty username, all-digit username, invalid email, empty password, then a
	 * password shorter than six characters or exactly 123456 or abcdef. For example, username
	 * 12345 fails at the second check and the email is never examined.
	 */
	boolean checkInput() {
		boolean ret = true;
		this.username = et_user_account.getText().toString().trim();
		this.email = et_email.getText().toString().trim();
		this.password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(this.username)) {
			ret = false;
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.pls_input_username), Toast.LENGTH_SHORT).show();
		} else if (InputChecker.isPureDigital(this.username)) {
			ret = false;
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.pls_input_legal_user), Toast.LENGTH_SHORT).show();
		} else if (!InputChecker.isEmail(this.email)) {
			ret = false;
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.pls_input_legal_email), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(this.password)) {
			ret = false;
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.config_please_input_password), Toast.LENGTH_SHORT).show();
		} else if (this.password.length() < 6 || this.password.equals("123456") || this.password.equals("abcdef")) {
			ret = false;
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.pwd_small_or_simple), Toast.LENGTH_SHORT).show();
		}
		return ret;

	}

	public void onClick(View view) {
		int id = view.getId();
		if (R.id.bt_reg_email == id && checkInput()) {
			// Starts the server checks with the username only. The email and password follow
			// through MyHandler messages USER_OK and EMAIL_OK.
			this.emailRegisterPresenter.v3User(username);
			KeyBoard.hideKeyBoard(this.activity);
		}
	}

	/**
	 * After the input type switches between visible and masked, the selection is put back at the
	 * end of the text so the caret stays after the last character.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_pwd_show_email) {
			if (isChecked)
				this.et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			else
				this.et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			CharSequence charsequence = this.et_password.getText();
			if ((charsequence instanceof Spannable)) {
				Spannable spanText = (Spannable) charsequence;
				Selection.setSelection(spanText, charsequence.length());
			}
		}
	}

	/**
	 * Receives the presenter's results; the message code picks the next step of the registration
	 * chain.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EmailRegisterPresenter.SHOW_TOAST:
				Toast.makeText(EmailRegisterView.this.activity, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
			case EmailRegisterPresenter.REG_SUCCESS:
				Toast.makeText(EmailRegisterView.this.activity, msg.getData().getString("reg"), Toast.LENGTH_SHORT).show();
				// The entered username goes back to the calling activity under the key accuontName
				// before the screen closes.
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra("accuontName", username));
				activity.finish();
				break;
			case EmailRegisterPresenter.USER_OK:
				// The username passed the server check, so the email check starts next with the
				// email kept from checkInput.
				emailRegisterPresenter.v3Email(email);
				break;
			case EmailRegisterPresenter.EMAIL_OK:
				// The captcha step is started and the presenter is given all three values kept
				// from checkInput.
				emailRegisterPresenter.v3Captcha();
				emailRegisterPresenter.setEmail(email);
				emailRegisterPresenter.setPassword(password);
				emailRegisterPresenter.setUsername(username);
			default:
				break;
			}
		}
	}

	/**
	 * Only forwards teardown to the presenter.
	 */
	public void onDestroy() {
		this.emailRegisterPresenter.onDestroy();
	}
}
