/*
 * Shows the nickname of the camera it was started for and, when closed, clears the shared play-tap
 * flag in ICamGlobal so the device lists accept a new play tap.
 */
package com.talletro.icam.view.device.play;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.model.Device;

/**
 * Live video of a camera, opened from the device lists (cloud and LAN). It is started with the
 * camera in the extra "device" and shows the camera's name as its title.
 */
public class PlayVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device device = (Device) getIntent().getSerializableExtra("device");
		TextView title = new TextView(this);
		// With no "device" extra the cast gives null, and the title is set to an empty string.
		title.setText(device == null ? "" : device.getNick());
		setContentView(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The device lists block further play taps from the tap that opened this screen; once it
		// closes, a camera can be played again.
		ICamGlobal.isItemClickProcessing = false;
	}
}
