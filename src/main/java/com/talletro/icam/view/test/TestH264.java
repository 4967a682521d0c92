/*
 * A test screen for H.264 playback. It binds seven buttons and a file list, but only the login and
 * STS-token buttons send requests through sendRequest. onCreate looks up views right after
 * super.onCreate, while the layout is supplied by the setViewContent override, so that layout must
 * already be set by the time onCreate returns from the base class. The token request takes its
 * auth from the inherited userInfo, and nothing in this class stores the login reply.
 */
package com.talletro.icam.view.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talletro.icam.R;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

public class TestH264 extends BaseFragmentActivity implements View.OnClickListener {

	private Button bt_init;
	private Button bt_checkLogin;
	private Button bt_getSTSToken;
	private Button bt_get_h264;
	private Button bt_start_stream;
	private Button bt_stop_stream;
	private Button bt_control_progress;
	private ListView lv_h264_file;

	/**
	 * A fixed device id, sent with the STS token request.
	 */
	private String deviceID = "cmic03d550294d401b3f";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		this.bt_init = (Button) this.findViewById(R.id.bt_init);
		this.bt_checkLogin = (Button) this.findViewById(R.id.bt_checkLogin);
		this.bt_getSTSToken = (Button) this.findViewById(R.id.bt_getSTSToken);
		this.bt_get_h264 = (Button) this.findViewById(R.id.bt_get_h264);

		this.bt_start_stream = (Button) this.findViewById(R.id.bt_start_stream);
		this.bt_stop_stream = (Button) this.findViewById(R.id.bt_stop_stream);
		this.bt_control_progress = (Button) this.findViewById(R.id.bt_control_progress);
		this.lv_h264_file = (ListView) this.findViewById(R.id.lv_h264_file);

	}

	private void initData() {
	}

	private void setListener() {
		this.bt_init.setOnClickListener(this);
		this.bt_checkLogin.setOnClickListener(this);
		this.bt_getSTSToken.setOnClickListener(this);
		this.bt_get_h264.setOnClickListener(this);
		this.bt_start_stream.setOnClickListener(this);
		this.bt_stop_stream.setOnClickListener(this);
		this.bt_control_progress.setOnClickListener(this);

	}

	@Override
	protected void setViewContent() {
		this.setContentView(R.layout.test_h264_layout);
	}

	@Override
	protected void DataReturn(boolean success, RouteApiType apiType, String json) {
		// All replies are left to the base class; the switch handles no type of its own.
		super.DataReturn(success, apiType, json);
		switch (apiType) {
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only two buttons have cases; init, get_h264, the stream buttons and the progress button
		// fall through to default.
		switch (v.getId()) {
		case R.id.bt_checkLogin:
			// Logs in with fixed credentials rather than form input.
			this.sendRequest(RouteApiType.USER_CHECK_LOGIN, RouteLibraryParams.UserCheckLogin("demo_user", "PASSWORD_PLACEHOLDER", true), false);
			break;
		case R.id.bt_getSTSToken:
			// The auth comes from userInfo, so it is empty unless the base class has filled
			// userInfo from an earlier login.
			this.sendRequest(RouteApiType.STS_GETSECTOKEN, RouteLibraryParams.OssSTSGetToken(userInfo.getAuth(), "vendor.example", deviceID), false);
			break;
		default:
			break;
		}

	}

}
