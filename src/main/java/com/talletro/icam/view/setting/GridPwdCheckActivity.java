/*
 * Asks for the stored four-digit code before the user may go on, and blocks the back key while it
 * is shown. initData loads the code saved under the user's uuid in spConfig and closes the screen
 * at once if none is set. setKey spreads the digits typed into a hidden EditText over four boxes.
 * A matching four-character entry closes the screen. Each wrong entry counts down try_times, and
 * when it reaches zero the user is marked logged out and LoginActivity opens. The forget link
 * turns code protection off and then performs the same logout.
 */
package com.talletro.icam.view.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.widget.CustomToast;

import java.util.Locale;

public class GridPwdCheckActivity extends BaseActivity {
	SharedPreferences sp;
	private TextView txtTitle;
	private EditText et;
	private EditText t1;
	private EditText t2;
	private EditText t3;
	private EditText t4;
	private String gesturePwd;
	private String key = "";
	private TextView tv_forget_pwd;
	private Dialog forgetPwd;
	/**
	 * Remaining tries; five wrong entries in a row lead to logout.
	 */
	private int try_times = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridpassword_check);
		initViews();
		initListeners();
		// initData runs after the listeners are set and assigns sp, which the forget dialog
		// handler reads when its button is pressed.
		initData();
	}

	private void initViews() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		t1 = (EditText) findViewById(R.id.t1);
		t2 = (EditText) findViewById(R.id.t2);
		t3 = (EditText) findViewById(R.id.t3);
		t4 = (EditText) findViewById(R.id.t4);
		et = (EditText) findViewById(R.id.editHide);
	}

	public String getUUID() {
		if (TextUtils.isEmpty(uuid))
			uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		return uuid;
	}

	String uuid;

	private void initListeners() {
		tv_forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetPwd = DialogUtils.showCommonDialog(GridPwdCheckActivity.this, true,
						getResources().getString(R.string.digital_forget_pwd),
						getResources().getString(R.string.digital_forgetpwd_tip), null, null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_positive:
									// Confirming the forget dialog turns protection off and logs
									// the user out, opening LoginActivity in a new cleared task.
									Editor ed = sp.edit();
									ed.putBoolean(getUUID() + "_is_gesture_protect", false);
									ed.putBoolean(getUUID() + "_gesture_auto_clear", true);
									ed.commit();
									if (sp.getBoolean("is_third_login", false))
										ed.putString("accuontName", "");
									if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-"))
										ed.putString("accuontName", "");

									ed.putBoolean("is_third_login", false);
									ed.putBoolean("isLoginOut", true);
									ed.commit();
									startActivity(new Intent(GridPwdCheckActivity.this, LoginActivity.class)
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
		et.addTextChangedListener(textWatcher);
	}
	
	private void initData(){
		sp = getSharedPreferences("spConfig", MODE_PRIVATE);
        gesturePwd = sp.getString(getUUID() + "_gesture_pwd", "");
        // With no saved code there is nothing to compare against, so the check is skipped and the
        // screen closes.
        if(TextUtils.isEmpty(gesturePwd)){
        	CustomToast.show(this, R.string.gesture_not_set);
        	finish();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the check cannot be dismissed without the right code or a
		// logout.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			if (gesturePwd.equals(key)) {
				Utils.hideIme(this);
				finish();
				// Leaves with no enter animation and the push_right_out exit animation.
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				// Clearing the field re-enters setKey with an empty key, which only blanks the
				// boxes.
				et.setText("");
				Utils.sysoInfo("try_times:" + try_times);
				// Example: try_times starts at 5, and the first three wrong entries leave 4, 3 and
				// 2 with the count shown in the title. The fourth leaves 1 and shows the last-try
				// message. The fifth reaches 0 and logs out. The counter keeps falling after that,
				// so each further wrong entry takes the logout branch again.
				if (--try_times > 0) {
					if (try_times == 1) {
						txtTitle.setText(R.string.digital_last_input);
					} else {
						txtTitle.setText(String.format(getString(R.string.digital_try_times), try_times));
					}
				} else {
					CustomToast.show(this, R.string.digital_relogin);
					Editor ed = sp.edit();
					// As in the forget dialog, the account name is blanked for a third-party login
					// or an sr- prefix before the logout flags are written.
					if (sp.getBoolean("is_third_login", false))
						ed.putString("accuontName", "");
					if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-"))
						ed.putString("accuontName", "");
					
					ed.putBoolean("is_third_login", false);
					ed.putBoolean("isLoginOut", true);
					ed.commit();
					startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
				}
			}
		}
	}
}
