/*
 * An Android test screen that connects buttons, checkboxes and text fields to calls on
 * IPCController and RouteLibraryController, with a video preview surface placed over the layout.
 * onCreate inflates the layout, then looks up the views, then adds the preview, then registers
 * listeners. That order matters because initData and setListener dereference fields that only
 * initView assigns. One onClick handles every button by view id: it initialises RTC, registers an
 * account, checks for a version update, places a call, closes video, or opens TestLan. Call
 * targets are built from the screen's fields as "number@server".
 */
package com.talletro.icam.view.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.sdk.android.ipc.rtcv2.IPCController;
import com.talletro.webrtc.ViEAndroidGLES20;

import java.util.Locale;

public class TestCamera extends BaseFragmentActivity implements OnClickListener,
		OnCheckedChangeListener {
	/**
	 * Filled by initView; setListener calls a method on each one, so a button missing from the
	 * layout fails there with a NullPointerException.
	 */
	private Button bt_view_lan, bt_view_remoteaccess, bt_initsip, bt_registeraccount,
			bt_unregisteraccount, bt_checkupdate, bt_update, bt_sendmessage, bt_sendinfo,
			bt_showvideo, bt_sendvideo, bt_localvideo, bt_csc, bt_closevideo,
			bt_registerlocalaccount;
	private CheckBox cb_isTLS, cb_isSound, cb_isICE, cb_speakeron, cb_microon, cb_mediaspeakeron,
			cb_mediamicroon;

	/**
	 * Never cached as strings: each handler reads these fields afresh and trims them, so edits
	 * made between clicks are always picked up.
	 */
	private EditText et_servername, et_registernum, et_registerPwd, et_remotefrom, et_message,
			et_localaccount;
	/**
	 * Parent that initData adds the preview surface to; the test_camera layout must contain
	 * R.id.mainframe or addView dereferences null.
	 */
	private ViewGroup mainframe;
	private int callId = -1;
	/**
	 * Created once by initData; the null check there keeps a repeated call from stacking a second
	 * surface into mainframe.
	 */
	private ViEAndroidGLES20 cameraPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since findViewById searches the content view.
		setContentView(R.layout.test_camera);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mainframe = (ViewGroup) findViewById(R.id.mainframe);
		cb_isTLS = (CheckBox) findViewById(R.id.cb_isTLS);
		cb_isSound = (CheckBox) findViewById(R.id.cb_isSound);
		cb_isICE = (CheckBox) findViewById(R.id.cb_isICE);
		et_servername = (EditText) findViewById(R.id.et_servername);
		et_registernum = (EditText) findViewById(R.id.et_registernum);
		et_registerPwd = (EditText) findViewById(R.id.et_registerPwd);
		et_remotefrom = (EditText) findViewById(R.id.et_remotefrom);
		et_message = (EditText) findViewById(R.id.et_message);
		et_localaccount = (EditText) findViewById(R.id.et_localaccount);
		bt_view_lan = (Button) findViewById(R.id.bt_view_lan);
		bt_view_remoteaccess = (Button) findViewById(R.id.bt_view_remoteaccess);
		bt_initsip = (Button) findViewById(R.id.bt_initsip);
		bt_registeraccount = (Button) findViewById(R.id.bt_registeraccount);
		bt_registerlocalaccount = (Button) findViewById(R.id.bt_registerlocalaccount);
		bt_unregisteraccount = (Button) findViewById(R.id.bt_unregisteraccount);
		bt_checkupdate = (Button) findViewById(R.id.bt_checkupdate);
		bt_update = (Button) findViewById(R.id.bt_update);
		bt_sendmessage = (Button) findViewById(R.id.bt_sendmessage);
		bt_sendinfo = (Button) findViewById(R.id.bt_sendinfo);
		bt_showvideo = (Button) findViewById(R.id.bt_showvideo);
		bt_sendvideo = (Button) findViewById(R.id.bt_sendvideo);
		bt_localvideo = (Button) findViewById(R.id.bt_localvideo);
		bt_csc = (Button) findViewById(R.id.bt_csc);
		bt_closevideo = (Button) findViewById(R.id.bt_closevideo);
		cb_speakeron = (CheckBox) findViewById(R.id.cb_speakeron);
		cb_microon = (CheckBox) findViewById(R.id.cb_microon);
		cb_mediaspeakeron = (CheckBox) findViewById(R.id.cb_mediaspeakeron);
		cb_mediamicroon = (CheckBox) findViewById(R.id.cb_mediamicroon);
	}

	private void initData() {
		if (cameraPreview == null) {
			cameraPreview = new ViEAndroidGLES20(this);
			// Full parent width and a fixed height of 500 pixels, since
			// RelativeLayout.LayoutParams sizes are raw pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 500);
			// RelativeLayout.TRUE pins the preview to the top edge.
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// Starts visible; the send-video handler only re-shows it if it has been set to GONE.
			cameraPreview.setVisibility(View.VISIBLE);
			mainframe.addView(cameraPreview, lp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The activity itself is the single listener for every control, so onClick and
	 * onCheckedChanged must tell the sources apart by view id.
	 */
	private void setListener() {
		bt_view_lan.setOnClickListener(this);
		bt_view_remoteaccess.setOnClickListener(this);
		bt_initsip.setOnClickListener(this);
		bt_registeraccount.setOnClickListener(this);
		bt_registerlocalaccount.setOnClickListener(this);
		bt_unregisteraccount.setOnClickListener(this);
		bt_checkupdate.setOnClickListener(this);
		bt_update.setOnClickListener(this);
		bt_sendmessage.setOnClickListener(this);
		bt_sendinfo.setOnClickListener(this);
		bt_showvideo.setOnClickListener(this);
		bt_sendvideo.setOnClickListener(this);
		bt_localvideo.setOnClickListener(this);
		bt_csc.setOnClickListener(this);
		bt_closevideo.setOnClickListener(this);
		cb_speakeron.setOnCheckedChangeListener(this);
		cb_microon.setOnCheckedChangeListener(this);
		cb_mediaspeakeron.setOnCheckedChangeListener(this);
		cb_mediamicroon.setOnCheckedChangeListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	int seq = 23;

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed fall to default and are ignored.
		switch (v.getId()) {
		case R.id.bt_view_lan:
			startActivity(new Intent(this, TestLan.class));

			break;

		case R.id.bt_view_remoteaccess:

			break;

		case R.id.bt_initsip:
			// Logging is switched on before initRTC is called.
			IPCController.setLog(true);
			IPCController.initRTC();
			break;

		case R.id.bt_registeraccount:
			String servernameStr = et_servername.getText().toString().trim();
			String numStr = et_registernum.getText().toString().trim();
			String pwdStr = et_registerPwd.getText().toString().trim();
			// Arguments go as number, password, server, an order different from how the fields are
			// read just above; the int result is kept in result.
			int result = IPCController.registerAccount(numStr, pwdStr, servernameStr);
			break;

		case R.id.bt_unregisteraccount:
			long start = System.currentTimeMillis();
			Utils.sysoInfo("destory sip start");
			break;
		case R.id.bt_registerlocalaccount:

			break;

		case R.id.bt_checkupdate:

			// The app identifier is lowercased with Locale.ENGLISH so the result does not change
			// with the device locale. The version code becomes a string by concatenation with "",
			// and the final argument is passed as null.
			RouteLibraryController.getInstance().doRequest(this, RouteApiType.VERSION_STABLE,
					RouteLibraryParams.VersionCheck("android_familycamera".toLowerCase(Locale.ENGLISH),
							Utils.getPackageInfo(this).versionCode + ""), null);

			break;

		case R.id.bt_update:
			break;

		case R.id.bt_sendmessage:

			String msger = et_message.getText().toString().trim();
			// Reassigned rather than redeclared: all cases of a Java switch share one scope, so
			// servernameStr from the register case is already in scope here.
			servernameStr = et_servername.getText().toString().trim();
			String loginnum = et_registernum.getText().toString().trim();
			String tonum = et_remotefrom.getText().toString().trim();
			// Example: remote number "1001" and server "srv" give "1001@srv"; empty fields still
			// produce "@".
			String sendto = tonum + "@" + servernameStr;
			break;

		case R.id.bt_sendinfo:
			// Same reuse of variables declared in the send-message case, for the same shared-scope
			// reason.
			msger = et_message.getText().toString().trim();
			servernameStr = et_servername.getText().toString().trim();
			loginnum = et_registernum.getText().toString().trim();
			tonum = et_remotefrom.getText().toString().trim();
			sendto = tonum + "@" + servernameStr;
			break;
		case R.id.bt_showvideo:
			break;

		case R.id.bt_sendvideo:
			// Restores the preview before the call is placed, so a surface hidden with GONE is
			// laid out again.
			if(cameraPreview.getVisibility()==View.GONE){
				cameraPreview.setVisibility(View.VISIBLE);
			}
			servernameStr = et_servername.getText().toString().trim();
			tonum = et_remotefrom.getText().toString().trim();
			sendto = tonum + "@" + servernameStr;
			// Called with the full "number@server" address plus the server name on its own.
			IPCController.makeCall(sendto, servernameStr);
			
			break;
		case R.id.bt_localvideo:
			break;

		case R.id.bt_csc:
			break;
		case R.id.bt_closevideo:
			IPCController.closeAllVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches on the checkbox id; isChecked is not read, and the two logged cases write
		// only the checkbox name under the tag "PML".
		switch (buttonView.getId()) {
		case R.id.cb_speakeron:
			Log.d("PML", "cb_speakeron");
			break;
		case R.id.cb_microon:
			Log.d("PML", "cb_microon");
			break;

		case R.id.cb_mediaspeakeron:
			break;
		case R.id.cb_mediamicroon:
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the same "number@server" address as the click handlers from the current field values.
	 */
	private void configVoiceIntercom(String function) {
		String servernameStr = et_servername.getText().toString().trim();
		String tonum = et_remotefrom.getText().toString().trim();
		String sendto = tonum + "@" + servernameStr;
	}

	/**
	 * Reads the server and remote number fields and joins them with "@", as the send handlers do.
	 */
	private void silenceControl(boolean flag) {
		String servernameStr = et_servername.getText().toString().trim();
		String tonum = et_remotefrom.getText().toString().trim();
		String sendto = tonum + "@" + servernameStr;
	}

}
