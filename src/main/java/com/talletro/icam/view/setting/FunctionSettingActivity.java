package com.talletro.icam.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * Function settings, opened from the main screen's side menu. It shows its title.
 */
public class FunctionSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.setting_function_setting);
		setContentView(title);
	}
}
