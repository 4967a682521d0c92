/*
 * A test screen that sends LAN device-management requests from buttons and reacts to the replies.
 * onCreate binds the views, reads the phone's Wi-Fi MAC and IPv4 address, and passes the IP to
 * LanController. Each click holds a Wi-Fi multicast lock while it dispatches one request through
 * sendRequest, using a RouteApiType and parameters built from localMac, remoteIp and remoteMac.
 * Replies come back through OnSuccess and OnFail. In OnSuccess, a LAN reply can replace remoteIp,
 * which later per-device requests then use, and the password-change reply is reported with a
 * toast.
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
import android.widget.Toast;

import com.talletro.icam.R;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RequestType;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TestLan extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Log tag used by OnFail; the other log calls use a fixed tag instead.
	 */
	private final static String THIS_FILE = "TestLan";

	private EditText et_result;// 结果显示框
	private EditText et_remote_mac;// 远程Mac地址
	private EditText et_four_str;// 四要素
	private EditText et_api;// API NAME
	private EditText et_mainIP;// 主服务器IP地址

	/**
	 * Multicast lock from the Wi-Fi manager, created once in initData and held only while onClick
	 * runs.
	 */
	WifiManager.MulticastLock lock;
	WifiManager mWifi = null;

	private String localMac;// 本地mac地址
	private String remoteMac;// 远程mac地址
	/**
	 * Device address for per-device requests; it starts as a fixed value in initData and is
	 * replaced by the ip field of a LAN reply in OnSuccess.
	 */
	private String remoteIp;

	private Button bt_getFourStringPassword;// 四要素加密
	private Button bt_SearchAllDevice;// 搜索周围设备
	private Button bt_getAllDeviceInformation;// 获取全部设备信息
	private Button bt_SearchAllDeviceByMulticast;// 搜索周围设备通过组播
	private Button bt_getAllDeviceInformationByMulticast;// 获取全部设备信息通过组播
	private Button bt_StopRequestByMulticast;// 停止Request类请求
	private Button bt_getCurrentDeviceInformation;// 获取当前设备信息
	private Button bt_getNetworkDeviceWanConfigInformation;// 获取网络设备广域网配置信息
	private Button bt_setNetworkDeviceWanConfigInformation;// 设置网络设备广域网配置信息
	private Button bt_getWirelessAllApInformationForDevice;// 获取无线设备全部AP信息
	private Button bt_setWirelessWifiForDevice;// 设置无线设备wifi
	private Button bt_getWirelessWifiConnectInformationForDevice;// 获取无线设备wifi连接信息
	private Button bt_getTimeZoneInformationForDevice;// 获取时区信息
	private Button bt_setTimeZoneInformationForDevice;// 设置时区
	private Button bt_syncTimeLocalToDevice;// 同步手机时间到设备
	private Button bt_configSystemFramewareUpgrade;// 配置系统固件更新
	private Button bt_resetSystemTheDevice;// 重置设备系统
	private Button bt_rebootSystemTheDevice;// 重启设备
	private Button bt_changeSystemLocalNetworkAccessPassword;//修改本地访问密码
	private Button bt_changeLanguage;// 修改语言
	private Button bt_changeDNS;// 切换DNS

	/** log flag */
	private String flag = "";

	/**
	 * Cleared at the start of every click; only the four-element branch fills it, and it is shown
	 * as a toast.
	 */
	private String result;

	/** 临时处理结果字符串 */
	private String[] resultArray;

	private StringBuilder sb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be bound before initData reads et_remote_mac, and before
		// setListener attaches this activity to the buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_lan);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		et_result = (EditText) findViewById(R.id.et_result);
		et_remote_mac = (EditText) findViewById(R.id.et_remote_mac);
		et_four_str = (EditText) findViewById(R.id.et_four_str);
		et_api = (EditText) findViewById(R.id.et_api);
		et_mainIP = (EditText) findViewById(R.id.et_mainIP);
		bt_getFourStringPassword = (Button) findViewById(R.id.bt_getFourStringPassword);
		bt_SearchAllDevice = (Button) findViewById(R.id.bt_SearchAllDevice);
		bt_getAllDeviceInformation = (Button) findViewById(R.id.bt_getAllDeviceInformation);
		bt_getCurrentDeviceInformation = (Button) findViewById(R.id.bt_getCurrentDeviceInformation);
		bt_SearchAllDeviceByMulticast = (Button) findViewById(R.id.bt_SearchAllDeviceByMulticast);
		bt_getAllDeviceInformationByMulticast = (Button) findViewById(R.id.bt_getAllDeviceInformationByMulticast);
		bt_StopRequestByMulticast = (Button) findViewById(R.id.bt_StopRequestByMulticast);
		bt_getNetworkDeviceWanConfigInformation = (Button) findViewById(R.id.bt_getNetworkDeviceWanConfigInformation);
		bt_setNetworkDeviceWanConfigInformation = (Button) findViewById(R.id.bt_setNetworkDeviceWanConfigInformation);
		bt_getWirelessAllApInformationForDevice = (Button) findViewById(R.id.bt_getWirelessAllApInformationForDevice);
		bt_setWirelessWifiForDevice = (Button) findViewById(R.id.bt_setWirelessWifiForDevice);
		bt_getWirelessWifiConnectInformationForDevice = (Button) findViewById(R.id.bt_getWirelessWifiConnectInformationForDevice);
		bt_getTimeZoneInformationForDevice = (Button) findViewById(R.id.bt_getTimeZoneInformationForDevice);
		bt_setTimeZoneInformationForDevice = (Button) findViewById(R.id.bt_setTimeZoneInformationForDevice);
		bt_syncTimeLocalToDevice = (Button) findViewById(R.id.bt_syncTimeLocalToDevice);
		bt_configSystemFramewareUpgrade = (Button) findViewById(R.id.bt_configSystemFramewareUpgrade);
		bt_resetSystemTheDevice = (Button) findViewById(R.id.bt_resetSystemTheDevice);
		bt_rebootSystemTheDevice = (Button) findViewById(R.id.bt_rebootSystemTheDevice);
		bt_changeSystemLocalNetworkAccessPassword = (Button) findViewById(R.id.bt_changeSystemLocalNetworkAccessPassword);
		bt_changeLanguage = (Button) findViewById(R.id.bt_changeLanguage);
		bt_changeDNS = (Button) findViewById(R.id.bt_changeDNS);
		
	}

	private void initData() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Android's multicast lock lets the Wi-Fi stack receive multicast packets while it is
		// held, which the multicast request types rely on.
		lock = mWifi.createMulticastLock("talletro");

		// Empty when Wi-Fi is off; requests then carry an empty local MAC.
		localMac = getLocalMacAddressFromWifiInfo(this);
		Log.d("PML", "localMac is:" + localMac);
		String localIp = getLocalIpAddress();
		Log.d("PML", "the localIp is:" + localIp);
		// Must run before any request is sent; the value is empty if Wi-Fi is off or has no
		// address yet.
		LanController.setLocalIpV4(localIp);
		// Read once at creation, so text typed into et_remote_mac later does not reach onClick.
		remoteMac = et_remote_mac.getText().toString().trim();
		remoteIp = "192.168.16.131";
	}

	private void setListener() {
		bt_getFourStringPassword.setOnClickListener(this);
		bt_SearchAllDevice.setOnClickListener(this);
		bt_getAllDeviceInformation.setOnClickListener(this);
		bt_SearchAllDeviceByMulticast.setOnClickListener(this);
		bt_getAllDeviceInformationByMulticast.setOnClickListener(this);
		bt_StopRequestByMulticast.setOnClickListener(this);
		bt_getCurrentDeviceInformation.setOnClickListener(this);
		bt_getNetworkDeviceWanConfigInformation.setOnClickListener(this);
		bt_setNetworkDeviceWanConfigInformation.setOnClickListener(this);
		bt_getWirelessAllApInformationForDevice.setOnClickListener(this);
		bt_setWirelessWifiForDevice.setOnClickListener(this);
		bt_getWirelessWifiConnectInformationForDevice.setOnClickListener(this);
		bt_getTimeZoneInformationForDevice.setOnClickListener(this);
		bt_setTimeZoneInformationForDevice.setOnClickListener(this);
		bt_syncTimeLocalToDevice.setOnClickListener(this);
		bt_configSystemFramewareUpgrade.setOnClickListener(this);
		bt_resetSystemTheDevice.setOnClickListener(this);
		bt_rebootSystemTheDevice.setOnClickListener(this);
		bt_changeSystemLocalNetworkAccessPassword.setOnClickListener(this);
		bt_changeLanguage.setOnClickListener(this);
		bt_changeDNS.setOnClickListener(this);

	}

	/***************************************** 对于Lan的操作 *****************************************************************/
	@Override
	public void onClick(View v) {
		// Resets the per-click output, so a toast never shows a value left over from an earlier
		// click.
		resultArray = null;
		result = null;
		// Acquire and release are paired inside one call, so the lock is held only while a request
		// is being dispatched.
		lock.acquire();
		Log.d("PML", "remoteIp is:" + remoteIp);
		int id = v.getId();
		if (id == R.id.bt_getFourStringPassword) {
			String four_str = et_four_str.getText().toString();
			// The text is passed untrimmed, unlike the remote MAC, so leading or trailing spaces
			// are part of the input.
			result = LanController.getFourStringPassword(four_str);
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.bt_SearchAllDevice) {// 搜索周围设备
			// Discovery and bulk-info requests identify the phone only by localMac; per-device
			// requests below also need remoteIp and remoteMac.
			sendRequest(RouteApiType.SearchAllDevice, RouteLibraryParams.SearchAllDevice(localMac), false);
			flag = "搜索周围设备";
		} else if (id == R.id.bt_getAllDeviceInformation) {// 获取全部设备信息
			sendRequest(RouteApiType.getAllDeviceInformation, RouteLibraryParams.getAllDeviceInformation(localMac), false);
			flag = "获取全部设备信息";
		} else if (id == R.id.bt_SearchAllDeviceByMulticast) {// 搜索周围设备通过组播
			flag = "搜索周围设备通过组播";
		} else if (id == R.id.bt_getAllDeviceInformationByMulticast) {// 获取全部设备信息通过组播
			sendRequest(RouteApiType.getAllDeviceInformationByMulticast, RouteLibraryParams.getAllDeviceInformation(localMac), false);
			flag = "获取全部设备信息通过组播";
		} else if (id == R.id.bt_StopRequestByMulticast) {// 停止通过组播的Request类请求
			// Stops requests that are in progress rather than sending a new one, so no flag is set
			// for this branch.
			LanController.stopRequest();
		} else if (id == R.id.bt_getCurrentDeviceInformation) {// 获取当前设备信息
			sendRequest(RouteApiType.getCurrentDeviceInformation, RouteLibraryParams.getCurrentDeviceInformation(localMac), false);
			flag = "获取当前设备信息";
		} else if (id == R.id.bt_setWirelessWifiForDevice) {// 设置无线设备wifi
			// remoteIp here is the value the latest LAN reply set in OnSuccess, or the initial
			// value if no reply has set it yet.
			sendRequest(RouteApiType.setWirelessWifiForDevice, RouteLibraryParams.setWirelessWifiForDevice(remoteIp, localMac, remoteMac, "HEIHEI", "psk", "WIFI_PASSWORD"), false);
			flag = "配置wifi";
		} else if (id == R.id.bt_getWirelessWifiConnectInformationForDevice) {
			sendRequest(RouteApiType.getWirelessWifiConnectInformationForDevice, RouteLibraryParams.getWirelessWifiConnectInformationForDevice(remoteIp, localMac, remoteMac), false);
			flag = "获取连接信息";
		} else if (id == R.id.bt_changeSystemLocalNetworkAccessPassword) {// 修改本地访问密码
			sendRequest(RouteApiType.changeSystemLocalNetworkAccessPassword, RouteLibraryParams.changeSystemLocalNetworkAccessPassword(remoteIp, "402031", "123456"), false);
		}
		lock.release();

	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		StringBuilder result = new StringBuilder(flag + "..." + apiType.getRequestType().name() + ":");
		Log.d("PML", json);
		if (json != null && !json.equals("")) {
			result.append(json);
		} else {
			result.append(":结果为空");
		}
		// Only LAN and LAN multicast replies may update remoteIp. For a reply whose data array has
		// an ip in its first entry, that ip becomes remoteIp. If ip is null or absent (isNull is
		// true in both cases), the old value stays. A reply that fails to parse leaves remoteIp
		// unchanged because the exception is swallowed.
		if (apiType.getRequestType() == RequestType.LAN_REQUEST || apiType.getRequestType() == RequestType.LAN_MULTICAST_REQUEST) {
			try {
				JSONObject jsonObj = new JSONObject(json).getJSONArray("data").getJSONObject(0);
				remoteIp = jsonObj.isNull("ip") ? remoteIp : jsonObj.getString("ip");
			} catch (JSONException e) {
			}
		}

		switch (apiType) {
		case changeSystemLocalNetworkAccessPassword:
			try {
				JSONObject jsonObj = new JSONObject(json);
				// The item field holds JSON encoded as a string, so it is parsed a second time to
				// reach status.
				JSONObject itemObj = new JSONObject(jsonObj.getJSONArray("data").getJSONObject(0).getString("item"));
				// Status "0" counts as success. Any other status, a missing field or a parse error
				// falls through to the failure toast.
				if (itemObj.getString("status").equals("0")) {
					CustomToast.show(this, R.string.common_setting_success);
					Log.d("PML", "1");
				} else {
					CustomToast.show(this, R.string.common_change_pwd_fail);
					Log.d("PML", "2");
				}
			} catch (JSONException e) {
				CustomToast.show(this, R.string.common_change_pwd_fail);
				Log.d("PML", "3");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code) {
		String result = "";
		// Failures are only logged under THIS_FILE with the action label; nothing is shown to the
		// user.
		result = flag + "..." + apiType.getRequestType().name() + ":fail";

		Log.d(THIS_FILE, result);
	}

	// 获取本设备对一个网络的Mac 地址
	public static String getLocalMacAddressFromWifiInfo(Context context) {

		String mac = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns an empty string when Wi-Fi is disabled. When Wi-Fi is on, the value comes from
		// the current connection info.
		if (wifiManager.isWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		} else {
			mac = "";
		}

		return mac;
	}

	public String getLocalIpAddress() {
		String ip = "";
		if (mWifi.isWifiEnabled()) {
			WifiInfo mInfo = mWifi.getConnectionInfo();
			// WifiInfo reports 0 when no IPv4 address is assigned, and that case is left as an
			// empty string.
			int ipAddress = mInfo.getIpAddress();
			// Read low byte first, so a last octet of 128 or more makes the int negative.
			if (ipAddress != 0) {
				ip = Formatter.formatIpAddress(ipAddress);
			}
		}
		return ip;
	}

}
