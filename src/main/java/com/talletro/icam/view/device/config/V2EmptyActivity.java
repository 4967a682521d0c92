/*
 * Builds a title screen from a parcelled configuration: the configuration decides which of two
 * title strings appears, and its device id follows on a new line.
 */
package com.talletro.icam.view.device.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.ConfigWiFiInfoModel;

/**
 * The step that (re)starts a camera configuration, opened from the configuration result and
 * firmware tips screens with the configuration in the extra "configInfo". It shows its title,
 * adding a camera or setting up its Wi-Fi, with the camera's id.
 */
public class V2EmptyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the title choice and the id line are read from this one object.
		ConfigWiFiInfoModel configInfo = getIntent().getParcelableExtra("configInfo");
		TextView title = new TextView(this);
		// isAddDevice true picks the add-camera string and false the Wi-Fi setup string, so one
		// screen serves both flows.
		title.setText(getString(configInfo.isAddDevice() ? R.string.config_add_camera : R.string.setting_config_wifi_network)
				+ "\n" + configInfo.getDeviceId());
		setContentView(title);
	}
}
