/*
 * Shows a bare screen whose only content is a text view holding the add-camera title string; it
 * reads no extras and keeps no state between launches.
 */
package com.talletro.icam.view.device.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * First page of adding a camera, opened from the add button of the device list. It shows its title.
 */
public class AddDeviceFirstPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.config_add_camera);
		setContentView(title);
	}
}
