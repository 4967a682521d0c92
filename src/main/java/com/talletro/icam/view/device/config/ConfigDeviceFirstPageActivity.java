/*
 * Shows a single text view built from the Wi-Fi setup title and the camera id passed in by the
 * caller; nothing else is read or stored.
 */
package com.talletro.icam.view.device.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * First page of setting up the Wi-Fi of an offline camera, opened from the device list with the
 * camera's id in the extra "deviceId". It shows its title with that id.
 */
public class ConfigDeviceFirstPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		// The id sits on a second line; if the "deviceId" extra is absent, getStringExtra yields
		// null and string concatenation prints it as "null".
		title.setText(getString(R.string.setting_config_wifi_network) + "\n" + getIntent().getStringExtra("deviceId"));
		setContentView(title);
	}
}
