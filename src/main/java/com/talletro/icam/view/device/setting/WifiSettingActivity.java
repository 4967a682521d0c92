/*
 * Shows the Wi-Fi settings title and the nickname of the given camera; when the launch is tagged
 * as coming from a LAN screen, a third line names it a LAN device.
 */
package com.talletro.icam.view.device.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.Device;

/**
 * Wi-Fi settings of a camera. It is started with the camera in the extra "device" and, from the
 * LAN screens, "type" = "lan"; it shows its title with the camera's name, marked as a LAN device
 * in that case.
 */
public class WifiSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device device = (Device) getIntent().getSerializableExtra("device");
		TextView title = new TextView(this);
		String text = getString(R.string.setting_wifi_setting) + "\n" + device.getNick();
		// Calling equals on the literal keeps a missing "type" extra (null) from throwing; any
		// value other than "lan" leaves the title at two lines.
		if ("lan".equals(getIntent().getStringExtra("type"))) {
			text += "\n" + getString(R.string.lan_device);
		}
		title.setText(text);
		setContentView(title);
	}
}
