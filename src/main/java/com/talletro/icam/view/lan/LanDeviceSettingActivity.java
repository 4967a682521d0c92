/*
 * Settings screen for one LAN camera passed in through the intent: it shows the device id and
 * editable nickname, stores the nickname and a video-invert flag in shared preferences keyed by
 * device id, and opens the Wi-Fi and video-password screens. It also tracks the phone's original
 * Wi-Fi network and the camera's own access point. A network-state receiver, registered while the
 * screen is visible, reacts to each requested network switch; after the camera network is joined,
 * myHandler asks the route library for device information, and DataReturn parses the reply with up
 * to two retries. restoreOriginWifi removes the camera network and relinks the original one.
 * Shared flags and retry counters coordinate these asynchronous steps.
 */
package com.talletro.icam.view.lan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wheel.WheelView;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.utils.WifiAdmin;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.device.setting.WifiSettingActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LanDeviceSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Parallel by position to timezones_en, both holding 22 entries; the lookup methods below
	 * search only this array.
	 */
	String[] timezones = { "中国", "阿德莱德", "安克雷奇", "布里斯班", "加拉加斯（委内瑞拉首都）", "芝加哥", "达尔文", "丹佛", "达卡", "迪拜", "檀香山", "卡拉奇", "伦敦",
			"洛杉矶", "莫斯科", "纽约", "努美阿", "巴黎", "珀斯", "圣保罗", "悉尼", "东京" };
	String[] timezones_en = { "Hong_Kong", "Adelaide", "Anchorage", "Brisbane", "Caracas", "Chicago", "Darwin", "Denver",
			"Dhaka", "Dubai", "Honolulu", "Karachi", "London", "Los_Angeles", "Moscow", "New_York", "Noumea", "Paris",
			"Perth", "Sao_Paulo", "Sydney", "Tokyo" };
	private TextView tv_desc;
	LinearLayout ll_wifi_setting, ll_video_invert, ll_config_video_pwd, ll_restore_factory, ll_timezone_setting,
			ll_restart_device;
	private Device device;
	private ProgressDialog progressDialog;
	private View progressView;
	private SharedPreferences sp, spLan;
	InputMethodManager imm;
	EditText et_device_name;
	TextView tv_device_id;
	AlertDialog dialogTimezone;
	View dialogTimezoneView;
	AlertDialog dialogRestoreFactory;
	View dialogRestoreFactoryView;
	AlertDialog dialogRestartDevice;
	View dialogRestartDeviceView;
	/**
	 * deviceSsid, devicePwd and remoteMac are derived from the device id in initData; originSsid
	 * is the network the phone was on when the screen opened, stripped of quotes, and stays null
	 * when no SSID was known.
	 */
	private String deviceId, deviceSsid, devicePwd, localMac, remoteMac, originSsid, remoteIp;
	/**
	 * Saved configuration for originSsid, left null when no SSID was known; restoreOriginWifi
	 * relinks it.
	 */
	private WifiConfiguration originConfig;
	private NetConnectChangedReceiver receiver;
	/**
	 * Set once the receiver sees the camera SSID, so a later return to originSsid counts as the
	 * expected end of a camera session rather than a dropped link.
	 */
	private boolean isLinkedToDevice = false;
	/**
	 * NETWORK_STATE_CHANGED_ACTION is sticky, so registering delivers the current state at once;
	 * isFirstRegisterBroadCast swallows that delivery. isChangeWifiSuccess false means a switch
	 * was requested and the next connected event must be handled. isCancleToast suppresses offline
	 * handling once, after Wi-Fi was switched on from this screen.
	 */
	private boolean isFirstRegisterBroadCast = true, isCancleToast = false, isChangeWifiSuccess = true;
	ImageView titlebar_back;
	/**
	 * hasRetryTimes counts re-requests after an unparsable reply and linkRetryTimes counts rejoins
	 * of the camera network, each capped at two; lanRequest of 0 disables link retries and the
	 * offline toast.
	 */
	private int hasRetryTimes = 0, linkRetryTimes = 0, lanRequest = 0;
	private WifiAdmin wifiAdmin;
	WheelView wv_timezone;
	CheckBox cb_video_invert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_device_setting);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.sysoInfo("onStart registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		if (receiver == null) {
			receiver = new NetConnectChangedReceiver();
		}
		// Registered here and unregistered in onStop, so network events arrive only while the
		// screen is visible; the same receiver object is reused across restarts.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device == null) {
			finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.sysoInfo("DeviceSettingActivity onStop unregisterReceiver");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Re-armed so the immediate sticky broadcast is skipped again on the next onStart.
		isFirstRegisterBroadCast = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the phone back on its original network whenever the screen is destroyed.
		restoreOriginWifi();
	}

	private void initViews() {
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.setting_device_setting);
		ll_wifi_setting = (LinearLayout) findViewById(R.id.ll_wifi_setting);
		ll_video_invert = (LinearLayout) findViewById(R.id.ll_video_invert);
		ll_config_video_pwd = (LinearLayout) findViewById(R.id.ll_config_video_pwd);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		et_device_name = (EditText) findViewById(R.id.et_device_name);
		tv_device_id = (TextView) findViewById(R.id.tv_device_id);
		ll_timezone_setting = (LinearLayout) findViewById(R.id.ll_timezone_setting);
		ll_restore_factory = (LinearLayout) findViewById(R.id.ll_restore_factory);
		ll_restart_device = (LinearLayout) findViewById(R.id.ll_restart_device);
		cb_video_invert = (CheckBox) findViewById(R.id.cb_video_invert);
		// 进度条
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setCancelable(true);
		// Both cancel and dismiss trigger a restore, so any path that closes the progress dialog
		// also leaves the camera network.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				restoreOriginWifi();
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				restoreOriginWifi();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		// Holds tv_desc, whose text the receiver and DataReturn update with progress messages.
		progressView = getLayoutInflater().inflate(R.layout.custom_progress_dialog_moreinfo2,
				(ViewGroup) findViewById(R.id.custom_progressdialog));
		tv_desc = (TextView) progressView.findViewById(R.id.tv_desc);
		tv_desc.setText(getResources().getText(R.string.common_in_processing));
	}

	private void initListeners() {
		titlebar_back.setOnClickListener(this);
		ll_wifi_setting.setOnClickListener(this);
		ll_video_invert.setOnClickListener(this);
		ll_config_video_pwd.setOnClickListener(this);
		ll_timezone_setting.setOnClickListener(this);
		ll_restore_factory.setOnClickListener(this);
		ll_restart_device.setOnClickListener(this);
		initEditTextDeviceName(et_device_name);
		cb_video_invert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored under the device id plus "_video_invert", e.g. "abc_video_invert" for
				// device id "abc"; commit writes synchronously.
				sp.edit().putBoolean(deviceId + "_video_invert", isChecked).commit();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp = getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		spLan = getSharedPreferences("spLanConfig", Context.MODE_PRIVATE);
		wifiAdmin = new WifiAdmin(this);
		// The phone's MAC is read once here and later sent as the parameter of every
		// getCurrentDeviceInformation request.
		localMac = wifiAdmin.getCurrentWifiInfo().getMacAddress();
		String ssid = wifiAdmin.getCurrentWifiInfo().getSSID();
		// Android reports "<unknown ssid>" when the SSID is unavailable, and real SSIDs come
		// wrapped in double quotes, which are stripped so they compare with plain names.
		if (ssid != null && !"<unknown ssid>".equals(ssid)) {
			originSsid = ssid.replace("\"", "");
			originConfig = wifiAdmin.getConfiguredNetwork(originSsid);
		}

		device = (Device) getIntent().getSerializableExtra("device");
		Utils.sysoInfo("序列化出的device:" + device);
		deviceId = device.getDid();
		cb_video_invert.setChecked(sp.getBoolean(deviceId + "_video_invert", false));

		tv_device_id.setText(device.getDid().toUpperCase(Locale.US));
		et_device_name.setText(device.getNick());
		// The SSID is built from characters 16 to 19 of the device id, upper-cased. For example,
		// if those characters are "ab12", the SSID is "Talletro_Camera_AB12". This needs a device id
		// of at least 20 characters, otherwise subSequence throws.
		deviceSsid = "Talletro_Camera_"
				+ deviceId.subSequence(16, 20).toString().toUpperCase(Locale.ENGLISH);
		// The camera's network password is derived by LanController from the same four upper-cased
		// characters used for the SSID.
		devicePwd = LanController.getFourStringPassword(deviceId.subSequence(16, 20).toString()
				.toUpperCase(Locale.ENGLISH));
		remoteMac = Utils.deviceIdToMac(deviceId);
	}

	@SuppressWarnings("deprecation")
	public void initEditTextDeviceName(final EditText et) {
		// Indexes 0 to 3 are left, top, right and bottom; the right icon is captured here before
		// it is hidden, so the watcher can show it again later.
		final Drawable[] drawables = et.getCompoundDrawables();
		final Drawable rightDrawable = drawables[2];
		if (et.length() >= 0) {
			// Hides the right icon 10 ms after setup, so it first appears only once the text
			// differs from the nickname.
			new Handler() {
				@Override
				public void dispatchMessage(android.os.Message msg) {
					Drawable[] drawables = et.getCompoundDrawables();
					et.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
				}
			}.sendEmptyMessageDelayed(1, 10);
		}
		if (rightDrawable != null) {
			et.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The hit area is the icon's width left of the right padding. For width
						// 600, paddingRight 20 and icon width 48, left is 532 and right is 580, so
						// a tap at x 550 counts and one at x 580 does not, as both bounds are
						// strict.
						int left = et.getWidth() - et.getPaddingRight() - rightDrawable.getIntrinsicWidth();
						int right = et.getWidth() - et.getPaddingRight();
						int clickX = (int) event.getX();
						if (clickX > left && clickX < right) {
							Utils.sysoInfo("right click");
							if (imm.isActive()) {
								et.clearFocus();
							}
							// Saves only a non-empty name that differs from the current nick,
							// under the device id plus "_nick_name" in spLan; it then flags the
							// device list for refresh and updates the nick so equal text keeps the
							// icon hidden, and message 3 hides the keyboard 50 ms later. Any other
							// tap on the icon shakes the field.
							if (et.length() > 0 && !et.getText().toString().equals(device.getNick())) {
								spLan.edit().putString(deviceId + "_nick_name", et.getText().toString()).commit();
								CustomToast.show(LanDeviceSettingActivity.this, R.string.setting_device_edit_meta_success);
								ICamGlobal.isNeedRefreshDeviceListLocal = true;
								hideRightIcon();
								device.setNick(et.getText().toString());
								myHandler.sendEmptyMessageDelayed(3, 50);
							} else {
								Utils.shake(LanDeviceSettingActivity.this, et);
							}
						}
					}
					// Returning false lets the EditText still handle the touch itself, such as
					// placing the cursor.
					return false;
				}
			});
			et.setFocusable(true);
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The confirm icon is visible only while the text is non-empty and differs
					// from the saved nick.
					if (s.length() > 0) {
						if (s.toString().equals(device.getNick())) {
							et.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
						} else {
							et.setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3]);
						}
					} else {
						et.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
					}
				}
			});
		}

	}

	public void hideRightIcon() {
		// Clears only the right drawable and keeps the other three.
		Drawable[] drawables = et_device_name.getCompoundDrawables();
		et_device_name.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
	}

	public boolean isInTimezones(String timezone) {
		// Exact-match linear search over the display names in timezones.
		boolean found = false;
		for (String s : timezones) {
			if (s.equals(timezone)) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wifi_setting:
			// With Wi-Fi off, it only switches Wi-Fi on and toasts; the user taps again to open
			// the Wi-Fi screen. isCancleToast keeps the resulting connection event from being
			// treated as the camera going offline.
			if (!wifiAdmin.isWiFiEnabled()) {
				wifiAdmin.openWifi();
				isCancleToast = true;
				CustomToast.show(LanDeviceSettingActivity.this, R.string.setting_opening_wifi_waiting);
			} else {
				startActivity(new Intent(this, WifiSettingActivity.class).putExtra("device", device).putExtra(
						"type", "lan"));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.ll_video_invert:
			// Toggling fires the checked-change listener, which persists the new value.
			cb_video_invert.toggle();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.ll_config_video_pwd:
			startActivity(new Intent(this, LanChangeVideoPwdActivity.class).putExtra("device", device));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.titlebar_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	/**
	 * Returns 0 when the name is not found, which is also the index of the first entry, so a miss
	 * and the first zone look the same to callers.
	 */
	public int getTimezoneIndex(String timezone) {
		for (int i = 0; i < timezones.length; i++) {
			if (timezones[i].equals(timezone)) {
				return i;
			}
		}
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	protected void DataReturn(boolean isSuccess, RouteApiType type, String json) {
		super.DataReturn(isSuccess, type, json);
		// Only successful replies are handled here; failures go only to the base class.
		if (isSuccess) {
			switch (type) {
			case getCurrentDeviceInformation:
				JSONObject dataJson;
				String sipAccount;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String data = jsonObj.optString("data");
					// A non-empty "data" is read as an array and its first object supplies the IP
					// and, from the XML in "item", the sip account; if "data" is not an array,
					// getJSONArray throws and the catch below runs.
					if (!TextUtils.isEmpty(data)) {
						dataJson = jsonObj.getJSONArray("data").getJSONObject(0);
						remoteIp = dataJson.optString("ip");
						sipAccount = Utils.getParamFromXml(dataJson.optString("item"), "sipaccount");
						Utils.sysoInfo("成功获取远程固定ip:" + remoteIp + ",sipAccount信息:" + sipAccount);
						WifiInfo wifiInfo = wifiAdmin.getCurrentWifiInfo();
						String currentSsid = wifiInfo.getSSID();
						switch (lanRequest) {
						default:
							break;
						}
					} else {
						Utils.sysoInfo("ip解析失败 返回的data=" + data);
						// hasRetryTimes goes 0 to 1 to 2, so at most two re-requests are sent; the
						// third empty reply dismisses the dialog, shows a toast and restores the
						// original network.
						if (hasRetryTimes < 2) {
							hasRetryTimes++;
							tv_desc.setText(getResources().getString(R.string.setting_parse_ip_error_trying)
									+ hasRetryTimes + getResources().getString(R.string.config_retry_times));
							sendRequest(RouteApiType.getCurrentDeviceInformation,
									RouteLibraryParams.getCurrentDeviceInformation(localMac), false);
						} else {
							progressDialog.dismiss();
							CustomToast.show(LanDeviceSettingActivity.this, R.string.setting_parse_ip_fail);
							restoreOriginWifi();
						}
					}
				} catch (JSONException e) {
					// A malformed reply ends the attempt the same way as exhausted retries.
					CustomToast.show(LanDeviceSettingActivity.this, R.string.setting_server_return_ip_error);
					progressDialog.dismiss();
					e.printStackTrace();
					restoreOriginWifi();
				}
				break;
			default:
				break;
			}
		}
	}

	public void restoreOriginWifi() {
		// The camera config is removed first; if the current SSID without quotes differs from
		// originSsid, isChangeWifiSuccess is cleared so the receiver handles the coming
		// connection, and the original network is relinked.
		wifiAdmin.removeConfiguredNetwork(deviceSsid);
		String ssid = wifiAdmin.getCurrentWifiInfo().getSSID();
		if (ssid != null && !ssid.replace("\"", "").equals(originSsid)) {
			isChangeWifiSuccess = false;
			wifiAdmin.addNetworkAndLink(originConfig);
		}
		// With no saved original config, there is no reconnection to wait for, so a still-showing
		// dialog is closed here with a success toast.
		if(originConfig == null&&progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			CustomToast.show(LanDeviceSettingActivity.this, R.string.main_process_success);
		}
	}

	/**
	 * Handles only connected and available events that arrive after a requested switch, skipping
	 * the first delivery after registration; handling sets isChangeWifiSuccess to true, so each
	 * switch request consumes one event.
	 */
	class NetConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if (isFirstRegisterBroadCast) {
					Utils.sysoInfo("消耗首次进入的wifi广播");
					isFirstRegisterBroadCast = false;
				} else {
					NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);// 该广播的网络信息
					if (networkInfo.isConnected() && networkInfo.isAvailable() && !isChangeWifiSuccess) {
						isChangeWifiSuccess = true;
						WifiInfo wInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						// Joining the camera network sets the local IP in LanController and, after
						// 2000 ms, message 9 requests device information.
						if (deviceSsid != null && wInfo.getSSID() != null
								&& deviceSsid.equals(wInfo.getSSID().replace("\"", ""))) {
							tv_desc.setText(R.string.setting_link_camera_success_get_remoteip);
							isLinkedToDevice = true;
							Utils.sysoInfo("AddDeviceActivity 已经连接上摄像头设备" + wInfo.getSSID() + ",开始搜寻设备获取远程ip、sip账号等");
							String localIp = wifiAdmin.getLocalIpAddress();
							LanController.setLocalIpV4(localIp);
							myHandler.sendEmptyMessageDelayed(9, 2000);
						} else if (originSsid != null && wInfo.getSSID() != null
								&& originSsid.equals(wInfo.getSSID().replace("\"", "")) && isLinkedToDevice) {
							progressDialog.dismiss();
							Utils.sysoInfo("AddDeviceActivity 正常还原为原网络:" + originSsid);
							wifiAdmin.removeConfiguredNetwork(deviceSsid);
							isLinkedToDevice = false;
						} else {
							Utils.sysoInfo("AddDeviceActivity (信号弱自动、业务逻辑手动)还原为原网络:" + originSsid);
							// Any other network: when a LAN operation is pending, the camera
							// network is rejoined up to twice, each after 1000 ms via message 11;
							// after that the dialog closes and an offline toast is shown once, as
							// lanRequest is reset.
							if (!isCancleToast && !isLinkedToDevice) {
								if (linkRetryTimes < 2 && lanRequest != 0) {
									linkRetryTimes++;
									Utils.sysoInfo("重试" + linkRetryTimes);
									myHandler.sendEmptyMessageDelayed(11, 1000);
								} else {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									if (lanRequest != 0) {
										CustomToast
												.show(LanDeviceSettingActivity.this, R.string.setting_device_is_offline);
										lanRequest = 0;
									}
								}
							}
							isCancleToast = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Message codes: 9 requests device information, 11 rejoins the camera network, 1 finishes the
	 * screen and 3 hides the keyboard.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				sendRequest(RouteApiType.getCurrentDeviceInformation, RouteLibraryParams.getCurrentDeviceInformation(localMac), false);
				break;
			case 11:
				// Cleared before linking so the receiver processes the connection event that this
				// link produces.
				isChangeWifiSuccess = false;
				wifiAdmin.addNetworkAndLink(wifiAdmin.createWifiConfiguration(deviceSsid, devicePwd,3));
				break;
			case 1:
				finish();
				break;
			case 3:
				Utils.hideIme(LanDeviceSettingActivity.this);
				break;
			}
		}
	};

}
