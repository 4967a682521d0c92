/*
 * Shows which kind of camera a device ID belongs to before a firmware update, and lets supported
 * kinds continue to V2EmptyActivity with the same config model. onCreate sets the layout, wires
 * the clicks, then reads the "configInfo" extra and maps its device ID to a picture and a button
 * state. Unsupported kinds get a message and the screen closes.
 */
package com.talletro.icam.view.device.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.ConfigWiFiInfoModel;
import com.talletro.icam.utils.DeviceType;
import com.talletro.icam.view.base.BaseFragmentActivity;

public class DeviceUpdateVersionTipsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView titlebarBack, iv_device_type;
	private TextView titlebarTitle, tvReturn;
	private Button btnNextStep;
	ConfigWiFiInfoModel data;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_update_tips);

		initView();
		initListener();
		initData();
	}

	private void initView() {
		titlebarBack = (ImageView) findViewById(R.id.titlebar_back);
		titlebarTitle = (TextView) findViewById(R.id.titlebar_title);
		tvReturn = (TextView) findViewById(R.id.tc_return);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		iv_device_type = (ImageView) findViewById(R.id.iv_device_type);
	}

	private void initListener() {
		titlebarBack.setOnClickListener(this);
		tvReturn.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
	}

	private void initData() {
		data = getIntent().getParcelableExtra("configInfo");
		deviceId = data.getDeviceId();
		handleDevice();
	}

	/**
	 * 是否支持摄像机类型
	 */
	private void handleDevice() {
		// Outdoor cameras get a picture but no next button, so the user can only go back. The
		// simple, indoor and desktop families show the button, and any type not listed ends in the
		// default branch.
		DeviceType type = DeviceType.getDeviceTypeByDeviceID(deviceId);
		switch (type) {
		case OUTDOOR:
			iv_device_type.setImageResource(R.drawable.type_02_device);
			btnNextStep.setVisibility(View.GONE);
			break;
		case SIMPLE:
		case SIMPLE_N2:
		case SIMPLE_N:
			iv_device_type.setImageResource(R.drawable.type_03_device);
			btnNextStep.setVisibility(View.VISIBLE);
			break;
		case INDOOR2:
		case INDOOR3:
		case INDOOR:
			iv_device_type.setImageResource(R.drawable.type_04_device);
			btnNextStep.setVisibility(View.VISIBLE);
			break;
		case DESKTOP:
			iv_device_type.setImageResource(R.drawable.type_unknown);
			btnNextStep.setVisibility(View.VISIBLE);
			break;
		default:
			// 其他的的不支持
			showMsg(R.string.config_not_support_device);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the title-bar back and the return text just close the screen.
		if (id == R.id.titlebar_back) {
			finish();
		} else if (id == R.id.tc_return) {
			finish();
		} else if (id == R.id.btn_next_step) {
			// This screen is not finished, so backing out of the next step lands here again.
			startActivity(new Intent(DeviceUpdateVersionTipsActivity.this, V2EmptyActivity.class).putExtra("configInfo", data));
		}
	}

}
