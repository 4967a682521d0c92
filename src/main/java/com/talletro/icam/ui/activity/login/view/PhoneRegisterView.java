/*
 * Drives the phone sign-up screen: country selection, phone-number validation, an SMS code request
 * with a countdown on its button, and the final register call, all through a
 * PhoneRegisterPresenter. checkMobileAndSetParam is the common gate; it runs when the password
 * field gains focus, before the number check on the code button and before registering, and on
 * success stores the full number and region code in the presenter. Replies come back as MyHandler
 * messages: VALID_REQ triggers the code request, and SMS_TIME messages, posted through the
 * presenter's handler, tick the countdown once a second. The time field is the countdown state
 * shared by reqValidCode and the handler.
 */
package com.talletro.icam.ui.activity.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletro.icam.R;
import com.talletro.icam.ui.activity.base.BaseView;
import com.talletro.icam.ui.activity.login.presenter.PhoneRegisterPresenter;
import com.talletro.icam.utils.KeyBoard;
import com.talletro.icam.utils.MessageUtil;
import com.talletro.icam.view.widget.country.CountryActivity;
import com.talletro.icam.view.widget.country.CountrySortModel;

import java.util.List;

public class PhoneRegisterView extends BaseView implements View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Suffix shown after the remaining seconds on the code button while the countdown runs.
	 */
	private static final String TimeStr = "秒后重新获取";
	private Button bt_phonevalid;
	private Button bt_reg;
	private CheckBox cb_pwd_show;
	private EditText et_country_num;
	private EditText et_phone_number;
	private EditText et_pwd;
	private EditText et_valid_code;
	private LinearLayout linear_choseCountry;
	private TextView tv_countryName;
	private String countryNum;
	private String dist;
	private String phoneNum;
	/**
	 * 记录修改前的字符串，用于在内容被删除为空的时候恢复字符串
	 * */
	String beforText = null;
	/**
	 * Seconds left on the code-request countdown; the handler lowers it to 0 and then puts it back
	 * to 90 for the next request.
	 */
	private int time = 90;
	private Activity activity;
	private PhoneRegisterPresenter phoneRegisterPresenter;

	public PhoneRegisterView(Activity activity) {
		super(activity);
		this.activity = activity;
		initViews();
		initListeners();
		this.phoneRegisterPresenter = new PhoneRegisterPresenter(activity, this);
	}

	private void initViews() {
		this.linear_choseCountry = (LinearLayout) this.activity.findViewById(R.id.linear_choseCountry);
		this.et_country_num = (EditText) this.activity.findViewById(R.id.et_country_num);
		this.tv_countryName = (TextView) this.activity.findViewById(R.id.tv_countryName);
		this.et_pwd = (EditText) this.activity.findViewById(R.id.et_pwd);
		this.et_valid_code = (EditText) this.activity.findViewById(R.id.et_valid_code);
		this.et_phone_number = (EditText) this.activity.findViewById(R.id.et_phone_number);
		this.bt_phonevalid = (Button) this.activity.findViewById(R.id.bt_phonevalid);
		this.bt_reg = (Button) this.activity.findViewById(R.id.bt_reg);
		this.cb_pwd_show = (CheckBox) this.activity.findViewById(R.id.cb_pwd_show);
	}

	private void initListeners() {
		setCountrySelListener();
		this.et_phone_number.setOnFocusChangeListener(this);
		this.et_pwd.setOnFocusChangeListener(this);
		this.cb_pwd_show.setOnCheckedChangeListener(this);
		this.bt_phonevalid.setOnClickListener(this);
		this.bt_reg.setOnClickListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_pwd_show) {
			if (isChecked)
				this.et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			else {
				this.et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			CharSequence charsequence = this.et_pwd.getText();
			if ((charsequence instanceof Spannable)) {
				Spannable spanText = (Spannable) charsequence;
				Selection.setSelection(spanText, charsequence.length());
			}
		}
	}

	/**
	 * Moving into the password field checks the number early, so a bad number is reported before
	 * the password is typed.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (R.id.et_pwd == v.getId() && hasFocus)
			checkMobileAndSetParam();
	}

	/**
	 * The region code comes from the displayed country name for the US and Canada, matched in
	 * Chinese or English, and from the presenter's lookup of the dialing code for every other
	 * country. Only when the presenter accepts the region and number are the joined mobile string
	 * and region stored in it; otherwise a toast is shown and false is returned.
	 */
	boolean checkMobileAndSetParam() {
		boolean ret = false;
		this.countryNum = this.et_country_num.getText().toString().trim();
		// Leading zeros are stripped, so 0207 becomes 207.
		this.phoneNum = this.et_phone_number.getText().toString().trim().replaceAll("^(0+)", "");
		String countryName = this.tv_countryName.getText().toString().trim();

		if ((countryName.equals("美国")) || (countryName.equals("United States of America"))) {
			this.dist = "USA";
		} else if ((countryName.equals("加拿大")) || (countryName.equals("Canada"))) {
			this.dist = "CAN";
		} else {
			this.dist = this.phoneRegisterPresenter.getAlpha3(this.countryNum);
		}
		boolean ok = this.phoneRegisterPresenter.isValid(this.dist, this.phoneNum);
		if (!ok) {
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.pls_input_correct_phone), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The stored mobile is the dialing-code text followed by the stripped number; for
			// example +44 and 0207 give +44207.
			this.phoneRegisterPresenter.setMobile(this.countryNum + this.phoneNum);
			this.phoneRegisterPresenter.setDist(this.dist);
			ret = true;
		}

		return ret;
	}

	/**
	 * Nothing happens unless the presenter reports the phone as valid. The button stays disabled
	 * until the SMS_TIME messages count down.
	 */
	void reqValidCode() {
		boolean phoneValid = this.phoneRegisterPresenter.getPhoneValid();
		if (phoneValid) {
			this.phoneRegisterPresenter.v3Captcha();
			this.bt_phonevalid.setText(time + TimeStr);
			this.bt_phonevalid.setClickable(false);
			// The first tick is posted one second after the button shows 90, and the handler then
			// reschedules itself until time reaches zero.
			this.phoneRegisterPresenter.handler.sendMessageDelayed(MessageUtil.set(PhoneRegisterPresenter.SMS_TIME, "", ""), 1000L);
		}
	}

	/**
	 * The code button only starts the number check with the presenter; the code itself is
	 * requested in reqValidCode, which runs on a VALID_REQ message.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.bt_phonevalid == id) {
			if (checkMobileAndSetParam())
				this.phoneRegisterPresenter.v3Mobile(this.countryNum + this.phoneNum, this.dist);
		} else if (R.id.bt_reg == id) {
			// The keyboard is hidden even when the number check then fails.
			KeyBoard.hideKeyBoard(this.activity);
			if (checkMobileAndSetParam()) {
				// Registration sends the typed SMS code and trimmed password; the number and
				// region were just stored by checkMobileAndSetParam.
				this.phoneRegisterPresenter
						.v3Register(this.et_valid_code.getText().toString().trim(), this.et_pwd.getText().toString()
								.trim());
			}
		}
	}

	private void setCountrySelListener() {
		this.linear_choseCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhoneRegisterView.this.activity, CountryActivity.class);
				// Request code 12 lets the activity recognise the country picker's result.
				PhoneRegisterView.this.activity.startActivityForResult(intent, 12);
			}
		});
		this.et_country_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String contentString = PhoneRegisterView.this.et_country_num.getText().toString();
				CharSequence contentSeq = PhoneRegisterView.this.et_country_num.getText();

				if (contentString.length() > 1) {
					List<CountrySortModel> matches = PhoneRegisterView.this.phoneRegisterPresenter.countryChangeUtil
							.search(contentString, PhoneRegisterView.this.phoneRegisterPresenter.mAllCountryList);
					if (matches.size() == 1) {
						PhoneRegisterView.this.tv_countryName.setText(matches.get(0).countryName);
					} else {
						PhoneRegisterView.this.tv_countryName.setText("");
					}
				} else if (contentString.length() == 0) {
					PhoneRegisterView.this.et_country_num.setText(beforText);
					PhoneRegisterView.this.tv_countryName.setText("");
				} else if (contentString.length() == 1) {
					if (contentString.equals("+")) {
						PhoneRegisterView.this.tv_countryName.setText("");
					}
				}
				// The caret is moved to the end after every change, including the restore above.
				if ((contentSeq instanceof Spannable)) {
					Spannable spannable = (Spannable) contentSeq;
					Selection.setSelection(spannable, contentSeq.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	public void setCountryNum(String countryNumber) {
		this.et_country_num.setText(countryNumber);
	}

	public void setCountryName(String countryName) {
		this.tv_countryName.setText(countryName);
	}

	/**
	 * Handles presenter replies; SMS_TIME drives the countdown and VALID_REQ starts the code
	 * request.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case PhoneRegisterPresenter.SHOW_TOAST:
				Toast.makeText(PhoneRegisterView.this.activity, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
			case PhoneRegisterPresenter.REG_SUCCESS:
				Toast.makeText(PhoneRegisterView.this.activity, msg.getData().getString("reg"), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case PhoneRegisterPresenter.SMS_TIME:
				// Each tick shows the current value, schedules the next tick and then decrements.
				// The button therefore reads 90 (set by reqValidCode), 90 again, then 89 down to
				// 1, and on the tick after that it resets to 90 and becomes clickable again.
				if (PhoneRegisterView.this.time > 0) {
					PhoneRegisterView.this.bt_phonevalid.setText(PhoneRegisterView.this.time + TimeStr);
					PhoneRegisterView.this.phoneRegisterPresenter.handler.sendMessageDelayed(
							MessageUtil.set(PhoneRegisterPresenter.SMS_TIME, "", ""), 1000L);
					PhoneRegisterView.this.time -= 1;
				} else {
					PhoneRegisterView.this.time = 90;
					PhoneRegisterView.this.bt_phonevalid.setText(activity.getString(R.string.pls_click_get_code));
					PhoneRegisterView.this.bt_phonevalid.setClickable(true);
				}
				break;
			case PhoneRegisterPresenter.VALID_REQ:
				// Starts the code request and countdown, which happen only if the presenter
				// reports the phone as valid.
				reqValidCode();
			default:
				break;
			}
		}

	}

	/**
	 * Only forwards teardown to the presenter.
	 */
	public void onDestroy() {
		this.phoneRegisterPresenter.onDestroy();
	}
}
