/*
 * Test screen for putting a camera onto the phone's Wi-Fi and then finding, reading, binding and
 * unbinding it. A config tap stops any earlier run, sends SSID, password and BSSID through
 * SimpleConfigController, and then okHandler drives a timeline: multicast discovery starts 30 s
 * later and both stop 90 s after that, or earlier on a match. Other buttons send route-library
 * requests directly. Every reply arrives in OnSuccess or OnFail, which update the shared fields
 * mUserInfo, mCheckBind and DeviceRealIp. Each success reply is also posted back through okHandler
 * to be shown in et_result.
 */
package com.talletro.icam.view.test;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.realtek.simpleconfiglib.talletro.SimpleConfigController;
import com.talletro.icam.R;
import com.talletro.icam.model.CheckBind;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.wifidirect.model.DeviceDescriptionModel;
import com.talletro.icam.wifidirect.utils.DirectUtils;
import com.talletro.icam.wifidirect.utils.WiFiLinker;
import com.talletro.icam.wifidirect.utils.XMLHandler;
import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TestWifiDirect extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = TestWifiDirect.class.getSimpleName();
	private static final int STEP1 = 1;
	private static final int STEP2 = 2;
	private static final int STEP3 = 3;
	/**
	 * Message code for showing a reply in et_result; it differs from every other code the handler
	 * receives.
	 */
	private static final int SHOW_TEXT = 30;

	static {
		// Runs once when the class is loaded, before any instance or SimpleConfigController
		// exists.
		try {
			System.loadLibrary("simpleconfiglib");
		} catch (Exception e) {

		}
	}

	private static final int MSG_STOP_SCLIB = 0x01;
	/**
	 * START_MULTICAST (10) and STOP_MULTICAST (20) are the two timed steps okHandler runs after a
	 * config start.
	 */
	private static final int START_MULTICAST = 0x0A;
	private static final int STOP_MULTICAST = 0x14;
	private static final int MSG_UPDATE_VIEW = 0x03;// 更新UI
	// 当前WIFI名称
	private EditText et_current_wifi_name, et_current_wifi_pwd, et_device_id,
			et_result, et_mul_ip;
	private Button bt_config_link, bt_discov_device, bt_broadcast_device,
			bt_multicast, bt_multicast_stop, bt_get_connect_msg, bt_login,
			bt_bind_device, bt_unbind_device;
	private SimpleConfigController mSimpleConfigController;// SimpleConfig
	private WiFiLinker mWiFiLinker;// wifi连接
	private String mDeviceID;// deviceId
	private String DeviceRealIp;
	private List<HashMap<String, Object>> DevInfo;
	/**
	 * Prefixed to each shown reply and raised once per SHOW_TEXT message, so repeated identical
	 * replies can be told apart.
	 */
	int seq = 0;

	private UserInfo mUserInfo;// 用户信息
	private CheckBind mCheckBind;// 绑定信息

	/**
	 * Created with the activity, so handleMessage runs on that thread; OnSuccess posts here
	 * instead of writing to et_result itself.
	 */
	Handler okHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_MULTICAST:
				WifiInfo wifiInfo = mWiFiLinker.getWifiInfo();
				// With no Wi-Fi info, nothing is sent and no STOP_MULTICAST is queued, so
				// bStartMultcase stays false.
				if(wifiInfo == null)
					return;
				String localMac = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(localMac)) {
					Utils.sysoInfo("Send getAllDeviceInformationByMulticast");
					sendRequest(RouteApiType.getAllDeviceInformationByMulticast,
							RouteLibraryParams
									.getAllDeviceInformation(localMac), false);
					// Setting the flag lets stopMultcase call LanController.stopRequest; the stop
					// comes 90000 ms (90 s) later, which is 120 s after StartConfig.
					bStartMultcase = true;
					okHandler.sendEmptyMessageDelayed(STOP_MULTICAST, 90000);
				}
				break;
			case STOP_MULTICAST:
				// Both stops are guarded by their flags, so a second STOP_MULTICAST, or one after
				// a match, does nothing more.
				stopSCLib();
				stopMultcase();
				break;
			case SHOW_TEXT:
				// Post-increment: the first reply shown reads "seq:0", the next "seq:1".
				et_result.setText("seq:" + seq++ + "\n" + msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Set in START_MULTICAST and cleared by stopMultcase.
	 */
	private boolean bStartMultcase = false;
	/**
	 * Set after StartConfig and cleared by stopSCLib, so stopConfig is only called while a config
	 * run is active.
	 */
	private boolean isInitRtk = false;

	private List<HashMap<String, Object>> devArrayList = new ArrayList<HashMap<String, Object>>();
	private List<String> pinArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_wifidirect);
		// Views must be found before setListener attaches to them, and initData must create
		// mWiFiLinker before any click reads Wi-Fi state.
		initView();
		initData();
		setListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseData();
	}

	private void initView() {
		et_current_wifi_name = (EditText) findViewById(R.id.et_current_wifi_name);
		et_current_wifi_pwd = (EditText) findViewById(R.id.et_current_wifi_pwd);
		et_device_id = (EditText) findViewById(R.id.et_device_id);
		et_result = (EditText) findViewById(R.id.et_result);
		bt_config_link = (Button) findViewById(R.id.bt_config_link);
		bt_discov_device = (Button) findViewById(R.id.bt_discov_device);
		bt_broadcast_device = (Button) findViewById(R.id.bt_broadcast_device);
		et_mul_ip = (EditText) findViewById(R.id.et_mul_ip);
		bt_get_connect_msg = (Button) findViewById(R.id.bt_get_connect_msg);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_bind_device = (Button) findViewById(R.id.bt_bind_device);
		bt_unbind_device = (Button) findViewById(R.id.bt_unbind_device);
		bt_multicast = (Button) findViewById(R.id.bt_multicast);
		bt_multicast_stop = (Button) findViewById(R.id.bt_multicast_stop);
	}

	private void initData() {
		mSimpleConfigController = new SimpleConfigController();
		mWiFiLinker = new WiFiLinker();
		mWiFiLinker.WifiInit(this);
	}

	/**
	 * Runs from onDestroy; the controller reference is cleared here, so the config window's pending
	 * steps are dropped first and its multicast search is stopped now.
	 */
	private void releaseData() {
		okHandler.removeCallbacksAndMessages(null);
		stopMultcase();
		mSimpleConfigController.DestroyData();
		mSimpleConfigController = null;
	}

	private void setListener() {
		bt_config_link.setOnClickListener(this);
		bt_discov_device.setOnClickListener(this);
		bt_broadcast_device.setOnClickListener(this);
		bt_get_connect_msg.setOnClickListener(this);
		bt_bind_device.setOnClickListener(this);
		bt_unbind_device.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_multicast.setOnClickListener(this);
		bt_multicast_stop.setOnClickListener(this);
	}

	/**
	 * Calling this twice is harmless: the flag is cleared after the first stopConfig.
	 */
	private void stopSCLib() {
		if (isInitRtk) {
			mSimpleConfigController.stopConfig();
			isInitRtk = false;
		}
	}

	private void stopMultcase() {
		if (bStartMultcase) {
			LanController.stopRequest();
			bStartMultcase = false;
		}
	}

	/**
	 * SSID开始设备配置
	 */
	private void handleConfig() {
		// Quotes are stripped so the name can be compared with ScanResult.SSID, which carries
		// none.
		String wifiSSID = mWiFiLinker.getConnectedWifiSSID().replace("\"", "");
		WifiInfo info = mWiFiLinker.getWifiInfo();
		ScanResult result = null;
		// 当前连接的Wifi不为空
		if (!TextUtils.isEmpty(wifiSSID)) {
			List<ScanResult> scanList = mWiFiLinker.WifiGetScanResults();
			// The first scan entry whose SSID matches, ignoring case, is used; its BSSID and
			// capabilities decide the later checks.
			for (ScanResult item : scanList) {
				if (item.SSID.equalsIgnoreCase(wifiSSID)) {
					result = item;
					break;
				}
			}
			// A network missing from the scan is taken as hidden: hidden access points list no SSID.
			if (result != null && DirectUtils.isAdHoc(result.capabilities)) {
				Toast.makeText(this, "AdHoc is not supported by Android platform yet!", Toast.LENGTH_LONG).show();
				return;
			} else if (result == null || TextUtils.isEmpty(wifiSSID) || info.getHiddenSSID()) {
				Toast.makeText(this, "Confirm Wi-Fi is not hidden", Toast.LENGTH_LONG).show();
				return;
			} else if (mWiFiLinker.getWifiIpInt() == 0) {
				Toast.makeText(this, "Allocating IP, please wait a moment", Toast.LENGTH_LONG).show();
				return;
			}

			et_current_wifi_name.setText(wifiSSID);

			String pwd = et_current_wifi_pwd.getText().toString();
			// An empty password is accepted only when the scan entry's capabilities mark the
			// network as open.
			if (TextUtils.isEmpty(pwd)
					&& !DirectUtils.isOpenNetwork(result.capabilities)) {
				Toast.makeText(this, "Please input the password", Toast.LENGTH_LONG).show();
			} else {
				String bssid = result.BSSID;// SSID对应的mac地址
				// 调用StartConfig方法，传入SSID、密码和BSSID
				mSimpleConfigController.StartConfig(wifiSSID, pwd, bssid);
				isInitRtk = true;
				okHandler.sendEmptyMessageDelayed(START_MULTICAST, 30000);
			}
		} else {
			Toast.makeText(this, "Confirm Wi-Fi is enable", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 通过设备IP获取设备的WiFi连接信息
	 */
	private void getConnectMsg() {
		et_result.setText("");
		String ip = et_mul_ip.getText().toString().trim();
		// The typed IP replaces any address found earlier by discovery; an empty field is sent as
		// is.
		DeviceRealIp = ip;
		sendRequest(RouteApiType.getWirelessWifiConnectInformationForDevice,
				RouteLibraryParams.getWirelessWifiConnectInformationForDevice(
						DeviceRealIp, "", ""), false);
	}

	/**
	 * 在局域网中查找输入的DeviceID对应的设备
	 */
	private void findDevice() {
		et_result.setText("");
		// Stored lowercased, but OnSuccess compares with equalsIgnoreCase, so case in the field
		// does not change the match.
		mDeviceID = et_device_id.getText().toString().trim()
				.toLowerCase(Locale.getDefault());
		if (TextUtils.isEmpty(mDeviceID)) {
			Toast.makeText(getApplicationContext(), "请确认DEVICEID", Toast.LENGTH_SHORT).show();
			return;
		}
		// The local MAC from WifiInfo is the parameter of the discovery request; without Wi-Fi on
		// and a MAC, nothing is sent.
		if (mWiFiLinker.isWiFiEnable()) {
			WifiInfo wifiInfo = mWiFiLinker.getWifiInfo();
			if (wifiInfo != null) {
				String localMac = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(localMac)) {
					et_result.setText("");
					sendRequest(RouteApiType.getAllDeviceInformation,
							RouteLibraryParams
									.getAllDeviceInformation(localMac), false);
				} else {
					Toast.makeText(getApplicationContext(), "请确认当前WIFI的",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请确认当前WIFI的",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取设备要打开WIFI的",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定设备
	 */
	private void bindDevice() {
		// Needs mUserInfo and mCheckBind non-null; it is called only from a BINDING_CHECK success
		// with a parsed mCheckBind, after the bind click checked for login.
		sendRequest(RouteApiType.V3_BIND,
				RouteLibraryParams.V3Bind(mUserInfo.getAuth(), mCheckBind.getSeed()),
				false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_config_link) {
			// 判断wifi是否已经打开，wifi处于连接状态
			// 判断wifi是否处于正在打开或者正在关闭状态
			// 停止 SimpleConfiglib
			okHandler.removeCallbacksAndMessages(null);
			stopSCLib();
			stopMultcase();
			// Only WIFI_STATE_ENABLED proceeds; disabling, disabled and unknown states all fall to
			// the default toast.
			switch (mWiFiLinker.WifiStatus()) {
			case WifiManager.WIFI_STATE_ENABLING:
				Toast.makeText(this, "Wi-Fi is enabling", Toast.LENGTH_SHORT)
						.show();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				handleConfig();
				break;
			default:
				Toast.makeText(this, "Confirm Wi-Fi is enable",
						Toast.LENGTH_SHORT).show();
				break;
			}
		} else if (id == R.id.bt_broadcast_device) {
			findDevice();
		} else if (id == R.id.bt_get_connect_msg) {
			getConnectMsg();
		} else if (id == R.id.bt_login) {
			// checkLogin
			sendRequest(RouteApiType.USER_CHECK_LOGIN,
					RouteLibraryParams.UserCheckLogin("test", "PASSWORD_PLACEHOLDER", true),
					false);
		} else if (id == R.id.bt_unbind_device) {
			// mDeviceID is set only by findDevice, so a device must be searched for before
			// unbinding.
			if (TextUtils.isEmpty(mDeviceID)) {
				Toast.makeText(getApplicationContext(), "请选择设备", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mUserInfo != null) {
				RouteLibraryController.getInstance().doRequest(this,
						RouteApiType.BINDING_UNBIND,
						RouteLibraryParams.BindingUnbind(mUserInfo.getAuth(),
								mDeviceID), this);
			} else {
				Toast.makeText(getApplicationContext(), "请登陆", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.bt_bind_device) {
			Log.d("PML", "bt_bind_device deviceId:" + mDeviceID + ";");
			if (mUserInfo == null) {
				Toast.makeText(getApplicationContext(), "请登陆", Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the fixed id given here with the user's auth; the reply continues in OnSuccess
			// under BINDING_CHECK, which may chain to bindDevice.
			sendRequest(RouteApiType.BINDING_CHECK, RouteLibraryParams
					.BindingCheck(this, "cmic0143aca2134f788e",
							mUserInfo.getAuth()), false);
		}
	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		super.OnSuccess(apiType, json);
		// Every success reply is queued for display first, whatever its type, before the per-type
		// handling below.
		Message msg = new Message();
		msg.obj = json;
		msg.what = SHOW_TEXT;
		okHandler.sendMessage(msg);
		DeviceDescriptionModel deviceDescription;
		switch (apiType) {
		case getAllDeviceInformation:
			boolean result = false;
			// Cleared before the search, so a reply with no match leaves DeviceRealIp empty.
			DeviceRealIp = "";
			List<DeviceDescriptionModel> tempDeviceDesList = XMLHandler
					.getDeviceList(json);
			deviceDescription = null;
			for (DeviceDescriptionModel item : tempDeviceDesList) {
				String deviceId = item.getSipaccount();
				// For an account "sip:cmic12@host", start is 4 and end is 10, so the id compared
				// is "cmic12"; indexOf finds the first "@" only.
				int start = deviceId.indexOf("cmic");
				int end = deviceId.indexOf("@");
				// An account without "cmic" before an "@" is no camera of this kind.
				if (start < 0 || end < start)
					continue;
				deviceId = deviceId.substring(start, end);
				if (deviceId.equalsIgnoreCase(mDeviceID)) {
					result = true;
					deviceDescription = item;
					break;
				}
			}
			if (result) {
				// The matched device's remote IP becomes the address later used for connect-info
				// requests.
				DeviceRealIp = deviceDescription.getRemoteIP();
				Toast.makeText(getApplicationContext(), "设置WIFI设置成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "设置WIFI设置失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case getAllDeviceInformationByMulticast:
			boolean multicastResult = false;
			// Same match as the broadcast case, but a miss shows nothing here; the search simply
			// runs on until the 90 s stop.
			DeviceRealIp = "";
			List<DeviceDescriptionModel> multicastDeviceDesList = XMLHandler
					.getDeviceList(json);
			deviceDescription = null;
			for (DeviceDescriptionModel item : multicastDeviceDesList) {
				String deviceId = item.getSipaccount();
				int start = deviceId.indexOf("cmic");
				int end = deviceId.indexOf("@");
				if (start < 0 || end < start)
					continue;
				deviceId = deviceId.substring(start, end);
				if (deviceId.equalsIgnoreCase(mDeviceID)) {
					multicastResult = true;
					deviceDescription = item;
					break;
				}
			}
			if (multicastResult) {
				DeviceRealIp = deviceDescription.getRemoteIP();
				Toast.makeText(getApplicationContext(), "设置WIFI设置成功", Toast.LENGTH_SHORT).show();
				// A match ends the discovery window early: the pending stop is cancelled and the
				// stop runs at once. The reply text queued above stays.
				okHandler.removeMessages(STOP_MULTICAST);
				okHandler.sendEmptyMessage(STOP_MULTICAST);
			}
			break;
		case USER_CHECK_LOGIN:
			// A null result from parseBean is treated as a failed login and leaves the user logged
			// out.
			mUserInfo = Utils.parseBean(UserInfo.class, json);
			if (mUserInfo != null) {
				Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case BINDING_CHECK:
			Log.d("PML", "BINDING_CHECK data:" + json + ";");
			mCheckBind = Utils.parseBean(CheckBind.class, json);
			if (mCheckBind != null) {
				// An empty uuid is taken to mean the device is unbound, so the bind request
				// follows; a null mCheckBind shows nothing.
				if (TextUtils.isEmpty(mCheckBind.getUuid())) {
					bindDevice();
				} else {
					Toast.makeText(getApplicationContext(), "该设备已经被绑定了", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case V3_BIND:// 绑定设备
			// A successful bind is only reported; no state changes.
			Toast.makeText(getApplicationContext(), "该设备绑定成功", Toast.LENGTH_SHORT).show();
			break;
		case BINDING_UNBIND:// 解绑
			Toast.makeText(getApplicationContext(), "该设备解除绑定成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code) {
		// Only the listed request types report failure; multicast and connect-info failures show
		// nothing.
		switch (apiType) {
		case getAllDeviceInformation:
			// A failed device search leaves DeviceRealIp and mDeviceID as they were before the
			// request.
			Toast.makeText(getApplicationContext(), "获取设备失败", Toast.LENGTH_SHORT).show();
			break;
		case USER_CHECK_LOGIN:
			Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
			break;
		case BINDING_CHECK:
			Toast.makeText(getApplicationContext(), "绑定设备失败", Toast.LENGTH_SHORT).show();
			break;
		case V3_BIND:// 绑定设备
			Toast.makeText(getApplicationContext(), "该设备绑定失败", Toast.LENGTH_SHORT).show();
			break;
		case BINDING_UNBIND:// 解绑
			Toast.makeText(getApplicationContext(), "该设备解除绑定失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
