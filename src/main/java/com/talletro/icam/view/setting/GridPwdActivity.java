/*
 * Lets the user set a four-digit code, or remove the stored one when started with the cancelPwd
 * extra. Digits go into a hidden EditText, and its TextWatcher passes them to setKey. setKey
 * copies each character into one of four display boxes and acts only when the text reaches exactly
 * four characters. Setting takes two entries tracked by step: the first is kept, and the second
 * must equal it before the code and the protect flag are saved in spConfig under keys that start
 * with the user's uuid. Success returns RESULT_OK and closes the screen.
 */
package com.talletro.icam.view.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.view.base.BaseActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.widget.CustomToast;

import java.util.Locale;

public class GridPwdActivity extends BaseActivity implements OnClickListener {
	private ImageView titlebar_back;
	private TextView tv_select;
	private TextView titlebar_title;
	SharedPreferences sp;
	private TextView txtTitle;
	private EditText et;
	private EditText t1;
	private EditText t2;
	private EditText t3;
	private EditText t4;
	private String key = "";
	private String firstPwd;
	private String secondPwd;
	/**
	 * 0 while waiting for the first entry, 1 while waiting for the confirming entry; a mismatch
	 * drops it back to 0.
	 */
	private int step = 0;
	private TextView grid_pwd_tips;
	private TextView tv_forget_pwd;
	/**
	 * True when the screen removes the stored code instead of setting one; read from the intent
	 * before initViews, which uses it to pick the title and show the forget link.
	 */
	private boolean cancelPwd;
	private Dialog forgetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridpassword);
		cancelPwd = getIntent().getBooleanExtra("cancelPwd", false);
		initViews();
		initListeners();
		// sp is only read later, by the forget dialog's button handler, so assigning it after
		// initListeners is enough.
		sp = getSharedPreferences("spConfig", MODE_PRIVATE);
	}

	private void initViews() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(cancelPwd ? R.string.digital_cancel_pwd : R.string.digital_pwd);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_select.setVisibility(View.INVISIBLE);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		grid_pwd_tips = (TextView) findViewById(R.id.grid_pwd_tips);
		if (cancelPwd) {
			grid_pwd_tips.setVisibility(View.INVISIBLE);
			tv_forget_pwd.setVisibility(View.VISIBLE);
		}
		t1 = (EditText) findViewById(R.id.t1);
		t2 = (EditText) findViewById(R.id.t2);
		t3 = (EditText) findViewById(R.id.t3);
		t4 = (EditText) findViewById(R.id.t4);
		et = (EditText) findViewById(R.id.editHide);
	}

	/**
	 * Fetches the uuid from the global user info on the first call and reuses it while it is
	 * non-empty; every per-user key is built as this uuid plus a suffix.
	 */
	public String getUUID() {
		if (TextUtils.isEmpty(uuid))
			uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		return uuid;
	}

	String uuid;

	private void initListeners() {
		titlebar_back.setOnClickListener(this);
		et.addTextChangedListener(textWatcher);
		tv_forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetPwd = DialogUtils.showCommonDialog(GridPwdActivity.this, true,
						getResources().getString(R.string.digital_forget_pwd),
						getResources().getString(R.string.digital_forgetpwd_tip), null, null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_positive:
									// Confirming the forget dialog turns code protection off and
									// marks the user as logged out, then opens LoginActivity in a
									// new cleared task so no earlier screen remains.
									Editor ed = sp.edit();
									ed.putBoolean(getUUID() + "_is_gesture_protect", false);
									ed.putBoolean(getUUID() + "_gesture_auto_clear", true);
									ed.commit();
									// The account name is blanked when the last login was
									// third-party or when the name starts with sr- in any letter
									// case.
									if (sp.getBoolean("is_third_login", false))
										ed.putString("accuontName", "");
									if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-"))
										ed.putString("accuontName", "");

									ed.putBoolean("is_third_login", false);
									ed.putBoolean("isLoginOut", true);
									ed.commit();
									startActivity(new Intent(GridPwdActivity.this, LoginActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
									forgetPwd.dismiss();
									break;

								case R.id.btn_negative:
									forgetPwd.dismiss();
									break;
								}
							}
						});
			}
		});
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			key = s.toString();
			setKey();
		}
	};

	/**
	 * Redraws the four boxes from key and, at exactly four characters, runs the current step;
	 * shorter texts only update the display, and characters past the fourth are never shown.
	 */
	private void setKey() {
		char[] c = key.toCharArray();
		t1.setText("");
		t2.setText("");
		t3.setText("");
		t4.setText("");

		for (int i = 0; i < c.length; i++) {
			if (i == 0) {
				t1.setText(String.valueOf(c[0]));
			} else if (i == 1) {
				t2.setText(String.valueOf(c[1]));
			} else if (i == 2) {
				t3.setText(String.valueOf(c[2]));
			} else if (i == 3) {
				t4.setText(String.valueOf(c[3]));
			}
		}

		if (c.length == 4) {
			if (step == 0) {
				if (cancelPwd) {
					SharedPreferences sp = getSharedPreferences("spConfig", MODE_PRIVATE);
					String gesturePwd = sp.getString(getUUID() + "_gesture_pwd", "");
					if (key.equals(gesturePwd)) {
						Editor ed = sp.edit();
						ed.putBoolean(getUUID() + "_is_gesture_protect", false);
						ed.putBoolean(getUUID() + "_gesture_auto_clear", true);
						// The stored code is emptied along with the flag, so a later check has
						// nothing to match.
						ed.putString(getUUID() + "_gesture_pwd", "");
						ed.commit();

						setResult(Activity.RESULT_OK);
						finish();
					} else {
						CustomToast.show(this, R.string.digital_pwd_error);
						// Clearing the hidden field fires the watcher again with an empty key,
						// which blanks the four boxes for a new try.
						et.setText("");
					}
				} else {
					firstPwd = key;
					txtTitle.setText(R.string.digital_second_pwd);
					grid_pwd_tips.setVisibility(View.INVISIBLE);
					et.setText("");
					// step is raised only after et is cleared, and the empty re-entrant call never
					// reaches the step logic because its length is zero.
					step++;
				}
			} else if (step == 1) {
				secondPwd = key;
				// Example: 1234 then 1234 saves 1234 and enables protection; 1234 then 4321 shows
				// the mismatch toast and returns to the first step, where the next entry
				// overwrites firstPwd.
				if (!TextUtils.isEmpty(firstPwd) && firstPwd.equals(secondPwd)) {
					SharedPreferences sp = getSharedPreferences("spConfig", MODE_PRIVATE);
					sp.edit().putBoolean(getUUID() + "_is_gesture_protect", true)
							.putString(getUUID() + "_gesture_pwd", firstPwd).commit();

					setResult(Activity.RESULT_OK);
					finish();
				} else {
					CustomToast.show(this, R.string.digital_no_match);
					txtTitle.setText(R.string.digital_first_pwd);
					grid_pwd_tips.setVisibility(View.VISIBLE);
					et.setText("");
					step--;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
	}
}
