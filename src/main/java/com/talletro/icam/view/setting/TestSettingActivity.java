/*
 * Shows a bare screen whose only content is a text view holding the server test title string; it
 * reads no extras.
 */
package com.talletro.icam.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * Test settings, opened from the login screen by the account "*#test0930#". It shows its title.
 */
public class TestSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.server_test);
		setContentView(title);
	}
}
