/*
 * Shows two check boxes that both mirror one stored flag, the lock switch kept per user in the
 * "spConfig" preferences. A tap on either row is forwarded to its box, and box clicks open the PIN
 * screen, to set or cancel, or the pattern cancel screen. The boxes are read again from the flag
 * whenever those screens return, so a toggle only sticks if the screen changed the stored flag.
 */
package com.talletro.icam.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;

/**
 * Function settings, opened from the main screen's side menu. The PIN row sets the account's lock
 * or removes it; the pattern row, which keeps the same stored lock, can only remove it, as no screen
 * sets a pattern. Both boxes follow the stored lock.
 */
public class FunctionSettingActivity extends Activity implements OnClickListener {
	private CheckBox ck_grid_pwd;
	private CheckBox ck_gesture_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_function_setting);
		ck_grid_pwd = (CheckBox) findViewById(R.id.ck_grid_pwd);
		ck_gesture_pwd = (CheckBox) findViewById(R.id.ck_gesture_pwd);
		findViewById(R.id.ll_grid_pwd).setOnClickListener(this);
		findViewById(R.id.ll_gesture_pwd).setOnClickListener(this);
		ck_grid_pwd.setOnClickListener(this);
		ck_gesture_pwd.setOnClickListener(this);
		showLock();
	}

	private void showLock() {
		String uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		// The key is the user id followed by "_is_gesture_protect"; a missing key reads as
		// unlocked.
		boolean locked = getSharedPreferences("spConfig", MODE_PRIVATE).getBoolean(uuid + "_is_gesture_protect", false);
		ck_grid_pwd.setChecked(locked);
		ck_gesture_pwd.setChecked(locked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_grid_pwd:
			// performClick toggles the box and runs its click listener, so a row tap goes through
			// the matching box branch below.
			ck_grid_pwd.performClick();
			break;
		case R.id.ll_gesture_pwd:
			ck_gesture_pwd.performClick();
			break;
		case R.id.ck_grid_pwd:
			// the box is already toggled: checked sets a PIN, unchecked removes it
			startActivityForResult(new Intent(this, GridPwdActivity.class).putExtra("cancelPwd", !ck_grid_pwd.isChecked()), 0);
			break;
		case R.id.ck_gesture_pwd:
			// Checked here means the user tried to switch the pattern on; the box is reset from
			// the stored flag instead.
			if (ck_gesture_pwd.isChecked()) {
				showLock();
			} else {
				startActivityForResult(new Intent(this, GesturePwdCancelActivity.class), 0);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are ignored: any return reads the flag again, so a PIN or
		// pattern screen left without a change undoes the toggle.
		showLock();
	}
}
