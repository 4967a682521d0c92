/*
 * Shows the result screen after a camera Wi-Fi setup or firmware update fails, and lets the user
 * retry or switch to another setup type. The config model arrives in the "configInfo" extra.
 * initData uses it to pick the title, the help link and an alternative type, and keeps that type
 * in chooseType. Clicks then send the same model, with its type unchanged or replaced by
 * chooseType, to V2EmptyActivity and close this screen.
 */
package com.talletro.icam.view.device.config;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.ConfigWiFiInfoModel;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.view.base.BaseFragmentActivity;

public class DeviceConfigFailResultActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button btn_retry;
	private TextView tv_config_wifi_fail_tip, tv_more_solutions;
	private TextView tv_choose_type;
	private TextView	tv_config_wifi_fail;
	private RelativeLayout rl_retry_one, rl_tv_choose_type;
	private int chooseType;

	private ConfigWiFiInfoModel mConfigInfo;
	boolean isUpdateFirmware;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData and setListener, since both use the view fields it
		// fills.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		rl_retry_one = (RelativeLayout) findViewById(R.id.rl_retry_one);
		rl_tv_choose_type = (RelativeLayout) findViewById(R.id.rl_tv_choose_type);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		tv_more_solutions = (TextView) findViewById(R.id.tv_more_solutions);
		tv_choose_type = (TextView) findViewById(R.id.tv_choose_type);
		tv_config_wifi_fail = (TextView) findViewById(R.id.tv_config_wifi_fail);
		tv_config_wifi_fail_tip = (TextView) findViewById(R.id.tv_config_wifi_fail_tip);
		tv_more_solutions.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initData() {
		// Defaults to false when the extra is absent, so the screen falls back to the Wi-Fi or
		// add-device failure text below.
		isUpdateFirmware = getIntent().getBooleanExtra("isUpdateFirmware",false);
		if(isUpdateFirmware){
			tv_config_wifi_fail.setText("摄像机固件升级失败");
			rl_tv_choose_type.setVisibility(View.GONE);
			tv_more_solutions.setVisibility(View.GONE);
		}
		mConfigInfo = getIntent().getParcelableExtra("configInfo");
		// Offer an alternative configuration type depending on the one that failed
		switch (mConfigInfo.getConfigWiFiType()) {
			case 2:
				if(mConfigInfo.isQrConnect()){
					chooseType = 8;
					tv_choose_type.setText(R.string.config_barcode_type_add);
					tv_choose_type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_config_fail_barcode), null, null, null);
				}else{
					rl_tv_choose_type.setVisibility(View.GONE);
				}
				break;
			case 4:
				if(mConfigInfo.isQrConnect()){
					chooseType = 8;
					tv_choose_type.setText(R.string.config_barcode_type_add);
					tv_choose_type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_config_fail_barcode), null, null, null);
				}else {
					rl_tv_choose_type.setVisibility(View.GONE);
				}
				break;
			case 8:
				if(mConfigInfo.getSmartConnect()){
					chooseType = 4;
					tv_choose_type.setText(R.string.config_other_way_type_add);
				}else if(mConfigInfo.isApConnect()){
					chooseType = 4;
					tv_choose_type.setText(R.string.config_other_way_type_add);
				}else{
					rl_tv_choose_type.setVisibility(View.GONE);
				}
				break;
			case 16:
				if(mConfigInfo.isQrConnect()){
					chooseType = 8;
					tv_choose_type.setText(R.string.config_barcode_type_add);
					tv_choose_type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_config_fail_barcode), null, null, null);
				}else if(mConfigInfo.getSmartConnect()){
					chooseType = 4;
					tv_choose_type.setText(R.string.config_other_way_type_add);
				}else if(mConfigInfo.isApConnect()){
					chooseType = 4;
					tv_choose_type.setText(R.string.config_other_way_type_add);
				}else{
					rl_tv_choose_type.setVisibility(View.GONE);
				}
				break;
			case 32:
				rl_tv_choose_type.setVisibility(View.GONE);
				break;
			case 64:
				rl_tv_choose_type.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		// A failed firmware update keeps its own title and the help link hidden, as set above
		if (!isUpdateFirmware) {
			// isAddDevice chooses between the add-device and the Wi-Fi failure titles.
			if (mConfigInfo.isAddDevice()) {
				tv_config_wifi_fail.setText(getResources().getString(R.string.config_add_fail));
			}else{
				tv_config_wifi_fail.setText(getResources().getString(R.string.config_wifi_fail));
			}
			tv_more_solutions.setVisibility(View.VISIBLE);
		}
		btn_retry.setText(getResources().getString(R.string.common_retry));
	}

	private void setListener() {
		btn_retry.setOnClickListener(this);
		rl_tv_choose_type.setOnClickListener(this);
		tv_more_solutions.setOnClickListener(this);
	}

	@Override
	protected void setViewContent() {
		setContentView(R.layout.activity_device_config_fail);
	}

	@Override
	protected String getActivityTitle() {
		return getResources().getString(R.string.common_result);
	}

	@Override
	protected View.OnClickListener getLeftClick() {
		// Returning this activity sends title-bar back taps into onClick, where titlebar_back just
		// finishes.
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titlebar_back) {
			finish();
		} else if (id == R.id.btn_retry) {
			Intent it = new Intent(this, V2EmptyActivity.class);
			// Retry keeps the failed type in the model, so the next screen repeats the same
			// method; finish removes this result screen so Back does not return to it.
			it.putExtra("configInfo", mConfigInfo);
			startActivity(it);
			finish();
		} else if (id == R.id.rl_tv_choose_type) {
			// Writes the alternative type into the same model object before it is sent, so the
			// next screen runs with the new type.
			mConfigInfo.setConfigWiFiType(chooseType);
			Intent it = new Intent(this, V2EmptyActivity.class);
			it.putExtra("configInfo", mConfigInfo);
			startActivity(it);
			finish();
		} else if (id == R.id.tv_more_solutions) {
			// Opens the instructions web-view dialog titled with config_more_solutions; this
			// screen stays open underneath.
			DialogUtils.showCommonInstructionsWebViewTipDialog(this, getResources().getString(R.string.config_more_solutions),"more_solutions");
		}
	}
}
