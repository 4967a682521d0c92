/*
 * Shows the protection title string and, on the next line, the nickname of the camera passed in
 * the "device" extra; it keeps no state.
 */
package com.talletro.icam.view.protect;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.Device;

/**
 * Safe protection (alarm) settings of a camera, opened from the device list. It is started with the
 * camera in the extra "device" and shows its title with the camera's name.
 */
public class SafeProtectActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device device = (Device) getIntent().getSerializableExtra("device");
		TextView title = new TextView(this);
		// getNick is read directly, so the "device" extra has to hold a Device when this screen
		// starts.
		title.setText(getString(R.string.protect) + "\n" + device.getNick());
		setContentView(title);
	}
}
