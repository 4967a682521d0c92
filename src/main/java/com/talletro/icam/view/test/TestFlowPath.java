/*
 * A test screen that runs the app's server and local-network requests one button at a time through
 * the route library's sendRequest. DataReturn copies values out of the replies into fields that
 * later buttons send: login stores auth, which most server requests use; the binding check stores
 * seed, which the bind request uses; and the two LAN device queries store the device IP, which the
 * Wi-Fi configuration requests use. So the buttons are meant to be pressed in that order. Each
 * click also records a label in flag, and OnFail writes that label into the result box.
 */
package com.talletro.icam.view.test;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletro.icam.R;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试原来的流程使用路由后是否正常 ,是否都能走通
 * 
 */
public class TestFlowPath extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Log tag used by OnFail.
	 */
	private static final String THIS_FILE = "TestFlowPath";

	/**
	 * In the shown code only OnFail writes to this box; successful replies go through showMsg.
	 */
	private EditText et_result;
	private EditText et_username;
	private EditText et_pwd;
	private EditText et_upload_username;
	private Button bt_user_smscode;
	private Button bt_user_register;
	private Button bt_user_login;
	private Button bt_binding_notice;
	private Button bt_binding_notices;
	private Button bt_get_devices_list;
	private Button bt_device_edit_meta;
	private Button bt_add_device;
	private Button bt_is_device_bind;
	private Button bt_connect_camera;
	private Button bt_connect_normal;
	private Button bt_device_bind;
	private Button bt_SearchAllDevice;
	private Button bt_SearchCurrentDevice;
	private Button bt_getCurrentDeviceInformation;
	private Button bt_setWirelessWifiForDevice;
	private Button bt_getWirelessWifiConnectInformationForDevice;
	private Button bt_getTimeZoneInformationForDevice;
	private Button bt_setTimeZoneInformationForDevice;
	private Button bt_syncTimeLocalToDevice;
	private Button bt_resetSystemTheDevice;
	private Button bt_rebootSystemTheDevice;
	private EditText et_wifi_name;
	private EditText et_wifi_pwd;
	private EditText et_ssid;
	private EditText et_ssid_pwd;
	private EditText et_remote_mac;
	private EditText et_deviceId;

	/**
	 * 比较重要的参数
	 */
	private String auth = "";
	/**
	 * uuid comes from the login reply, and seed and uid come from the binding-check reply;
	 * DataReturn resets each of them to an empty string when its reply cannot be parsed.
	 */
	private String uuid = "";
	private String seed = "";
	private String uid = "";
	/**
	 * The label of the last button pressed, put in front of the failure text in OnFail.
	 */
	private String flag = "";

	/**
	 * Holds the Bundle from the last press of the connect-camera button.
	 */
	private Bundle mNetBundle;

	private String result;
	private String[] resultArray;
	private StringBuilder sb = new StringBuilder();
	/**
	 * Created once in initData, then acquired and released around each onClick.
	 */
	WifiManager.MulticastLock lock;

	/**
	 * The phone's MAC address, sent with every LAN search, device-information and Wi-Fi
	 * configuration request.
	 */
	private String localMac;
	/**
	 * Empty until a SearchCurrentDevice or getCurrentDeviceInformation reply supplies an IP; the
	 * two Wi-Fi requests send whatever value it holds at that moment.
	 */
	private String remote_Ip = "";
	private String remoteMac;
	private String deviceId;
	private String ssid;
	private String ssidPwd;
	/**
	 * Set in initData; getLocalIpAddress and connectTheLocalWiFi use it, so both depend on
	 * initData having run.
	 */
	WifiManager mWifi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_flowpath);
		// The layout must be set before the views are looked up, and initData reads the form
		// fields, so it runs after initView.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		et_result = (EditText) this.findViewById(R.id.et_result);
		et_deviceId = (EditText) this.findViewById(R.id.et_deviceId);
		et_ssid = (EditText) this.findViewById(R.id.et_ssid);
		et_ssid_pwd = (EditText) this.findViewById(R.id.et_ssid_pwd);
		et_remote_mac = (EditText) this.findViewById(R.id.et_remote_mac);
		et_username = (EditText) this.findViewById(R.id.et_username);
		et_pwd = (EditText) this.findViewById(R.id.et_pwd);
		et_wifi_name = (EditText) this.findViewById(R.id.et_wifi_name);
		et_wifi_pwd = (EditText) this.findViewById(R.id.et_wifi_pwd);
		et_upload_username = (EditText) this.findViewById(R.id.et_upload_username);
		bt_user_smscode = (Button) this.findViewById(R.id.bt_user_smscode);
		bt_user_register = (Button) this.findViewById(R.id.bt_user_register);
		bt_user_login = (Button) this.findViewById(R.id.bt_user_login);
		bt_binding_notice = (Button) this.findViewById(R.id.bt_binding_notice);
		bt_binding_notices = (Button) this.findViewById(R.id.bt_binding_notices);
		bt_device_edit_meta = (Button) this.findViewById(R.id.bt_device_edit_meta);
		bt_get_devices_list = (Button) this.findViewById(R.id.bt_get_devices_list);
		bt_add_device = (Button) this.findViewById(R.id.bt_add_device);
		bt_is_device_bind = (Button) this.findViewById(R.id.bt_is_device_bind); // 设备是否被绑定
		bt_device_bind = (Button) this.findViewById(R.id.bt_device_bind); // 设备绑定
		bt_connect_camera = (Button) this.findViewById(R.id.bt_connect_camera);
		bt_connect_normal = (Button) this.findViewById(R.id.bt_connect_normal);
		bt_SearchCurrentDevice = (Button) this.findViewById(R.id.bt_SearchCurrentDevice);
		bt_SearchAllDevice = (Button) this.findViewById(R.id.bt_SearchAllDevice);
		bt_getCurrentDeviceInformation = (Button) this.findViewById(R.id.bt_getCurrentDeviceInformation);
		bt_setWirelessWifiForDevice = (Button) this.findViewById(R.id.bt_setWirelessWifiForDevice);
		bt_getWirelessWifiConnectInformationForDevice = (Button) this.findViewById(R.id.bt_getWirelessWifiConnectInformationForDevice);
		bt_getTimeZoneInformationForDevice = (Button) this.findViewById(R.id.bt_getTimeZoneInformationForDevice);
		bt_setTimeZoneInformationForDevice = (Button) this.findViewById(R.id.bt_setTimeZoneInformationForDevice);
		bt_syncTimeLocalToDevice = (Button) this.findViewById(R.id.bt_syncTimeLocalToDevice);
		bt_resetSystemTheDevice = (Button) this.findViewById(R.id.bt_resetSystemTheDevice);
		bt_rebootSystemTheDevice = (Button) this.findViewById(R.id.bt_rebootSystemTheDevice);
	}

	private void initData() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// keep the lock that onClick may currently hold
		if (lock == null) {
			lock = mWifi.createMulticastLock("flowtest");
		}
		// The MAC is read from the current Wi-Fi connection info.
		localMac=getLocalMacAddressFromWifiInfo(this);
		Log.d("TESTER", "localMac is:" + localMac);
		String localIp = this.getLocalIpAddress();
		// An empty address means Wi-Fi is off or has no address; the form fields are then not
		// read, so remoteMac, ssid, ssidPwd and deviceId keep their earlier values, or null the
		// first time.
		if (localIp.equals("")) {
			showMsg("请链接WIFI");
		} else {
			Log.d("TESTER", "the localIp is:" + localIp);
			// The LAN library is given the phone's own IPv4 address before any LAN search is sent.
			LanController.setLocalIpV4(localIp);
			// These values are captured only here, so later edits to the fields count only after
			// initData runs again, for example through the add-device button.
			remoteMac = et_remote_mac.getText().toString().trim();
			ssid = et_ssid.getText().toString().trim(); // 最好是根据Search搜索的结果
			ssidPwd = et_ssid_pwd.getText().toString().trim(); // 密码
			deviceId = et_deviceId.getText().toString().trim();
		}
	}

	private void setListener() {
		bt_user_smscode.setOnClickListener(this);
		bt_user_register.setOnClickListener(this);
		bt_user_login.setOnClickListener(this);
		bt_binding_notice.setOnClickListener(this);
		bt_binding_notices.setOnClickListener(this);
		bt_get_devices_list.setOnClickListener(this);
		bt_device_edit_meta.setOnClickListener(this);
		bt_add_device.setOnClickListener(this);
		bt_is_device_bind.setOnClickListener(this);
		bt_device_bind.setOnClickListener(this);
		bt_connect_camera.setOnClickListener(this);
		bt_connect_normal.setOnClickListener(this);

		// 局域网内的搜索
		bt_SearchCurrentDevice.setOnClickListener(this);
		bt_SearchAllDevice.setOnClickListener(this);

		bt_getCurrentDeviceInformation.setOnClickListener(this);
		bt_setWirelessWifiForDevice.setOnClickListener(this);
		bt_getWirelessWifiConnectInformationForDevice.setOnClickListener(this);

		bt_getTimeZoneInformationForDevice.setOnClickListener(this);
		bt_setTimeZoneInformationForDevice.setOnClickListener(this);
		bt_syncTimeLocalToDevice.setOnClickListener(this);
		bt_resetSystemTheDevice.setOnClickListener(this);
		bt_rebootSystemTheDevice.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The multicast lock is held only while this handler runs and is released on its last
		// line.
		lock.acquire();
		switch (v.getId()) {
		// The SMS-code and register buttons share an empty case, so nothing is sent for them.
		case R.id.bt_user_smscode:
		case R.id.bt_user_register:
			break;
		case R.id.bt_user_login:
			String username = et_username.getText().toString().trim();
			String userpwd = et_pwd.getText().toString().trim();
			// The reply is handled in DataReturn's USER_CHECK_LOGIN case, which stores the auth
			// used by the buttons below.
			sendRequest(RouteApiType.USER_CHECK_LOGIN, RouteLibraryParams.UserCheckLogin(username, userpwd, true), false);
			flag = "用户登录";
			break;
		case R.id.bt_binding_notice:
			String userid = et_upload_username.getText().toString().trim();
			// Sends the deviceId captured by initData and the auth from login, with the action
			// "add".
			sendRequest(RouteApiType.V2_NOTICE, RouteLibraryParams.V2Notice(deviceId, "add", userid, auth, null), false);
			flag = "上报未推送消息";
			break;
		case R.id.bt_binding_notices:
			String upload_user = et_username.getText().toString().trim();
			// Requests page 1 of the notice list using only auth.
			sendRequest(RouteApiType.V2_NOTICE_LIST, RouteLibraryParams.V2NoticeList(auth, 1), false);
			flag = "下载未读消息";
			break;
		case R.id.bt_get_devices_list:
			sendRequest(RouteApiType.DEVICE_LIST, RouteLibraryParams.DeviceList("cmic01", auth), false);
			flag = "获取设备列表";
			break;
		case R.id.bt_device_edit_meta:
			sendRequest(RouteApiType.DEVICE_EDIT_META, RouteLibraryParams.DeviceEditMeta(deviceId, auth, "TESTER", "已经解决了中文字符乱码的问题了！"), false);
			flag = "修改设备描述";
			break;

		case R.id.bt_add_device:
			// Re-reads the local IP, MAC and the form fields; this button sends no request.
			this.initData();
			flag = "添加设备";
			break;
		case R.id.bt_is_device_bind:
			// The reply fills seed and uid, and the bind request below needs seed.
			sendRequest(RouteApiType.BINDING_CHECK, RouteLibraryParams.BindingCheck(this, deviceId, auth), false);
			flag = "设备是否绑定";
			break;
		case R.id.bt_device_bind:
			// If no binding check has succeeded, seed is still an empty string and is sent as is.
			sendRequest(RouteApiType.V3_BIND, RouteLibraryParams.V3Bind(auth, seed), false);
			flag = "设备绑定";
			break;
		case R.id.bt_connect_camera:
			// Only reads and logs the current network id; no Wi-Fi change is made here.
			mNetBundle = this.connectTheLocalWiFi();
			Log.d("TESTER", "isConnect netID " + mNetBundle.getInt("NetID"));
			flag = "(连接WL_Camera)局域网(手机连接)";
			break;
		case R.id.bt_connect_normal:
			boolean result = this.closeTheLocalWiFi(); // 需要切换回正常情况的wifi
			Log.d("TESTER", "切换至原来Wi-Fi " + result);
			flag = "切换至原来Wi-Fi";
			break;
		case R.id.bt_SearchAllDevice:
			// Both LAN searches send only localMac; DataReturn parses only the SearchCurrentDevice
			// reply.
			sendRequest(RouteApiType.SearchAllDevice, RouteLibraryParams.SearchAllDevice(localMac), false);
			flag = "搜索周围设备";
			break;
		case R.id.bt_SearchCurrentDevice:
			sendRequest(RouteApiType.SearchCurrentDevice, RouteLibraryParams.SearchCurrentDevice(localMac), false);
			flag = "搜索当前周围设备信息";
			break;
		case R.id.bt_getCurrentDeviceInformation:
			sendRequest(RouteApiType.getCurrentDeviceInformation, RouteLibraryParams.getCurrentDeviceInformation(localMac), false);
			flag = "获取当前设备信息";
			break;
		case R.id.bt_setWirelessWifiForDevice:
			// The SSID and password are read from the form at click time, unlike deviceId; "psk"
			// is passed as the security type.
			sendRequest(
					RouteApiType.setWirelessWifiForDevice,
					RouteLibraryParams.setWirelessWifiForDevice(remote_Ip, localMac, remoteMac, et_wifi_name.getText().toString()
							.trim(), "psk", et_wifi_pwd.getText().toString().trim()), false);
			flag = "配置wifi";
			break;
		case R.id.bt_getWirelessWifiConnectInformationForDevice:
			sendRequest(RouteApiType.getWirelessWifiConnectInformationForDevice,
					RouteLibraryParams.getWirelessWifiConnectInformationForDevice(remote_Ip, localMac, remoteMac), false);
			flag = "获取连接信息";
			break;
		// The time-zone, time-sync, reset and reboot buttons have listeners but no case, so they
		// end up here and send nothing.
		default:
			break;
		}
		lock.release();
	}

	private boolean closeTheLocalWiFi() {
		return false;
	}

	/**
	 * The phone's current Wi-Fi connection, its network id under "NetID" (-1 when not joined).
	 */
	private Bundle connectTheLocalWiFi() {
		Bundle bundle = new Bundle();
		bundle.putInt("NetID", mWifi.getConnectionInfo().getNetworkId());
		return bundle;
	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		super.OnSuccess(apiType, json);
	}

	/**
	 * 获取当前ip地址
	 */
	public String getLocalIpAddress() {
		WifiInfo mInfo;
		// An empty string is what initData checks to tell that there is no Wi-Fi address.
		String result = "";
		// When Wi-Fi is disabled, the connection info is never queried.
		if (mWifi.isWifiEnabled()) {
			mInfo = mWifi.getConnectionInfo();
			int ipAddress = mInfo.getIpAddress();
			// Zero means no address is assigned. Formatter reads the int low byte first, so
			// 0x0100A8C0 becomes 192.168.0.1; a last octet of 128 or more makes the int negative.
			if (ipAddress != 0) {
				result = Formatter.formatIpAddress(ipAddress);
			}
		}
		return result;
	}

	@Override
	protected void DataReturn(boolean success, RouteApiType apiType, String json) {
		JSONObject jsonObject;
		JSONObject subObject;
		String stringResult;
		// Only four reply types are parsed; every other type goes straight to the message below.
		switch (apiType) {
		case USER_CHECK_LOGIN:
			try {
				jsonObject = new JSONObject(json);
				// The isNull checks turn a missing key or a JSON null into "" instead of an
				// exception.
				auth = jsonObject.isNull("auth") ? "" : jsonObject.getString("auth");
				uuid = jsonObject.isNull("uuid") ? "" : jsonObject.getString("uuid");
			} catch (JSONException e) {
				e.printStackTrace();
				auth = "";
				uuid = "";
			}
			break;
		case BINDING_CHECK:
			try {
				jsonObject = new JSONObject(json);
				// uid is taken from the reply's "uuid" key.
				seed = jsonObject.isNull("seed") ? "" : jsonObject.getString("seed");
				uid = jsonObject.isNull("uuid") ? "" : jsonObject.getString("uuid");
			} catch (JSONException e) {
				e.printStackTrace();
				uid = "";
				seed = "";
			}
			break;
		case SearchCurrentDevice:
			try {
				jsonObject = new JSONObject(json);
				stringResult = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
				// An empty array reads as the text "[]", which passes this check; getJSONObject(0)
				// then throws, and the catch clears remote_Ip.
				if (stringResult != null && !stringResult.equals("")) {
					subObject = jsonObject.getJSONArray("data").getJSONObject(0);
					// If "data" is not an array or has no "ip", remote_Ip is cleared, so an earlier
					// device is not reused.
					remote_Ip = subObject.getString("ip");
					// 假设是这个设备
					remoteMac = "a4:99:47:df:5f:ad";
					Log.d("TESTER", "The remoteIP is:" + remote_Ip);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				remote_Ip = "";
			}
			break;
		// Parsed the same way as SearchCurrentDevice, so either reply can set remote_Ip and
		// remoteMac.
		case getCurrentDeviceInformation:
			try {
				jsonObject = new JSONObject(json);
				stringResult = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
				if (stringResult != null && !stringResult.equals("")) {
					subObject = jsonObject.getJSONArray("data").getJSONObject(0);
					remote_Ip = subObject.getString("ip");
					// 假设是这个设备
					remoteMac = "a4:99:47:df:5f:ad";
					Log.d("TESTER", "The remoteIP is:" + remote_Ip);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				remote_Ip = "";
			}
			break;
		}
		// Runs for every reply type, whether or not it was parsed above.
		showMsg("Type:" + apiType.name());
	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code) {
		// For example, a failed login gives the text "用户登录..." followed by the request type's name
		// and ":fail".
		String result = flag + "..." + apiType.getRequestType().name() + ":fail";
		et_result.setText(result);
		Log.d(THIS_FILE, result);
	}

	/**
	 * 通过Wi-Fi信息获取设备的Mac地址
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		// Static, so it needs only a Context; onCreate uses it through initData to fill localMac.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

}
