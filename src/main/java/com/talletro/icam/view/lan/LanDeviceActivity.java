/*
 * Shows the cameras found on the local network, limited to the IDs the user scanned by barcode
 * during this activity's life. lanRequest asks the route library for every device tied to the
 * phone's MAC, and DataReturn parses the reply into parallel arrays and then into Device objects.
 * A Handler runs delayed work: re-searching, ending the pull-to-refresh state if no reply comes,
 * redrawing snapshots and re-creating SIP. A Wi-Fi broadcast receiver queues a re-search and a SIP
 * restart after a reconnect. The device list is shared with ICamGlobal, so it is cleared and
 * refilled in place rather than replaced.
 */
package com.talletro.icam.view.lan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcode.decode.CaptureActivity;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.icam.view.widget.PullListView;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网摄像机列表
 */
public class LanDeviceActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Passed to CaptureActivity both as an extra and as the request code, and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_SCAN_LAN = 0x14;
	private ImageView btn_back, btn_add;
	private TextView tv_nodevice_hint;
	private TextView tv_title;
	/** 局域网设备IDs */
	private String[] lanDeviceID;
	/** 局域网sip账号集合 */
	private String[] lanDevicesSipAccount;
	/** 设备ip地址 */
	private String[] lanDeviceIp;
	/** 设备视频端口 */
	private String[] lanDeviceVideoPort;
	/** 设备是否支持历史视频 */
	private String[] lanPlayback;
	/** 待搜索得设备SIP列表 */
	private ArrayList<String> mShouldShow;
	/** 局域网设备绑定列表 */
	private ArrayList<Device> showDeviceList;
	private PullListView lanDeviceListView;
	private DeviceLanAdapter deviceAdapter;

	private SharedPreferences sp;
	/**
	 * Set by lanRequest. Cleared by noDevice, by the MSG_UPDATE_COMPLETE timeout or by DataReturn.
	 * While set, pull-to-refresh does not start another search.
	 */
	private boolean isProcessingRefresh = false;// 是否处在请求刷新过程中
	/**
	 * initData has already started a search, so the first Wi-Fi state broadcast after registering
	 * is only consumed. Later broadcasts trigger a re-search.
	 */
	private boolean isFirstRegisterBroadCast = true;// 是否首次广播
	private NetConnectChangedReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_device);
		initViews();
		initListeners();
		initData();

		// 初始化sip
		ICamGlobal.isSipCreated = false;
		// The flag is cleared before init because onDestroy calls destorySip only when
		// isSipCreated is true.
		ICamGlobal.getInstance().initSip(true);
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_nodevice_hint = (TextView) findViewById(R.id.tv_nodevice_hint);
		btn_add = (ImageView) findViewById(R.id.titlebar_add);
		btn_back = (ImageView) findViewById(R.id.titlebar_back);
		lanDeviceListView = (PullListView) findViewById(R.id.lan_devices);
		tv_title.setText(R.string.lan_device);
	}

	private void initListeners() {
		btn_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		lanDeviceListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isProcessingRefresh) {
					lanRequest(false);
				}
			}
		});
	}

	/**
	 * The list must exist and be bound to the adapter before lanRequest, because DataReturn fills
	 * this same list. The same object is handed to ICamGlobal, so it is always mutated and never
	 * reassigned.
	 */
	private void initData() {
		sp = getSharedPreferences("spLanConfig", MODE_PRIVATE);
		showDeviceList = new ArrayList<Device>();
		mShouldShow = new ArrayList<String>();
		deviceAdapter = new DeviceLanAdapter(this, showDeviceList);
		lanDeviceListView.setAdapter(deviceAdapter);
		ICamGlobal.getInstance().setDeviceList(showDeviceList);
		lanRequest(true);
		// 网络变化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		receiver = new NetConnectChangedReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * The adapter's snapshot cache is emptied before notifying, so every row reloads its image
	 * instead of reusing a cached one.
	 */
	private void refreshList() {
		if (null != deviceAdapter.snapCache) {
			deviceAdapter.snapCache.evictAll();
		}
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty MAC is taken to mean no Wi-Fi, and the list is emptied. Otherwise a 5 s
	 * MSG_UPDATE_COMPLETE is queued as a fallback that ends the refresh state if no reply arrives.
	 * hasMessages keeps repeated calls from stacking several timeouts.
	 */
	public void lanRequest(boolean isShowDialog) {
		String mac = Utils.getLocalMac(this);
		if (!TextUtils.isEmpty(mac)) {
			Utils.sysoInfo("发起局域网搜索");
			isProcessingRefresh = true;
			if (!mHandler.hasMessages(MSG_UPDATE_COMPLETE)) {
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COMPLETE, 5000);
			}
			sendRequest(RouteApiType.getAllDeviceInformation, RouteLibraryParams.getAllDeviceInformation(mac), isShowDialog);
		} else {
			CustomToast.show(this, R.string.config_connect_wifi_first);
			noDevice();
		}
	}

	/**
	 * Resets the refresh state and the list together, so the "no device" hint and the empty
	 * adapter stay consistent.
	 */
	public void noDevice() {
		lanDeviceListView.onRefreshComplete();
		isProcessingRefresh = false;
		showDeviceList.clear();
		tv_nodevice_hint.setVisibility(View.VISIBLE);
		refreshList();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.titlebar_add) {
			startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("requestCode", REQUEST_CODE_SCAN_LAN),
					REQUEST_CODE_SCAN_LAN);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (id == R.id.titlebar_back) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}

	}

	/**
	 * Every flag checked here lives in ICamGlobal and is cleared as soon as it is seen, so each
	 * request is acted on once. The delays (3 s list, 5 s snapshot) let the other screen's work
	 * settle first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ICamGlobal.isPureLanModel = true;
		if (ICamGlobal.isNeedRefreshDeviceList) {
			ICamGlobal.isNeedRefreshDeviceList = false;
			mHandler.sendEmptyMessageDelayed(MSG_DEVICE_LIST_DATA, 3000);
		}
		// 检测用户是否在设置界面修改了摄像机的昵称
		if (ICamGlobal.isNeedRefreshDeviceListLocal) {
			ICamGlobal.isNeedRefreshDeviceListLocal = false;
			// Nicknames are read back under the key did + "_nick_name", the same key DataReturn
			// writes its default names to.
			for (Device device : showDeviceList) {
				String nickNameNewest = sp.getString(device.getDid() + "_nick_name", "");
				if (!TextUtils.isEmpty(nickNameNewest)) {
					device.setNick(nickNameNewest);
				}
			}
			refreshList();
		}
		if (null != showDeviceList && showDeviceList.size() > 0 && ICamGlobal.isNeedRefreshSnap) {
			// 需要刷新图片
			ICamGlobal.isNeedRefreshSnap = false;
			if (!mHandler.hasMessages(MSG_REFRSH_SNAP)) {
				mHandler.sendEmptyMessageDelayed(MSG_REFRSH_SNAP, 5000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != receiver) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		mHandler.removeMessages(MSG_DEVICE_LIST_DATA);
		mHandler.removeMessages(MSG_UPDATE_COMPLETE);
		mHandler.removeMessages(MSG_REFRSH_SNAP);
		mHandler.removeMessages(MSG_SIP_REGISTER);
		if (ICamGlobal.isSipCreated) {
			ICamGlobal.getInstance().destorySip();
		}
	}

	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SCAN_LAN:
			if (RESULT_OK == resultCode) {
				String barcodeResult = data.getExtras().getString("scan_result");
				barcodeResult = barcodeResult.toLowerCase(Locale.ENGLISH);
				if (barcodeResult.length() != 20) {
					CustomToast.show(this, R.string.config_error_deviceid);
					return;
				}
				if (!mShouldShow.contains(barcodeResult)) {
					mShouldShow.add(barcodeResult);
				}
				lanRequest(true);
			}
			break;
		}
	}

	/**
	 * Reacts only once the Wi-Fi network is connected and available. Camera direct-connect SSIDs
	 * are skipped: these are the fixed prefix plus four word characters, compared after getSSID's
	 * surrounding quotes are stripped.
	 */
	class NetConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if (isFirstRegisterBroadCast) {
					isFirstRegisterBroadCast = false;
					Utils.sysoInfo("LanDeviceActivity 消耗首次广播");
				} else {
					NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (networkInfo.isConnected() && networkInfo.isAvailable()) {
						WifiInfo wInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						if (wInfo != null) {
							String wifiName = wInfo.getSSID().replace("\"", "");
							// 不在直连模式下
							if (!wifiName.matches("Wulian_Camera_\\w{4}")) {
								// The search waits 5 s after the reconnect, and the SIP restart
								// waits 2 s. hasMessages keeps bursts of broadcasts from queuing
								// duplicates.
								if (!mHandler.hasMessages(MSG_DEVICE_LIST_DATA)) {
									Utils.sysoInfo("lan网络变化，5秒后刷新，时间太短刷不出来");
									mHandler.sendEmptyMessageDelayed(MSG_DEVICE_LIST_DATA, 5000);
								}
								if (!mHandler.hasMessages(MSG_SIP_REGISTER)) {
									Utils.sysoInfo("lan网络变化，局域网重新注册");
									mHandler.sendEmptyMessageDelayed(MSG_SIP_REGISTER, 2000);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The values are what keep the queued tasks apart in hasMessages and removeMessages. The
	 * values 0x00, 0x01, 0x03 and 0x04 differ, so each task type can be cancelled or checked on
	 * its own.
	 */
	private static final int MSG_DEVICE_LIST_DATA = 0x00;
	private static final int MSG_UPDATE_COMPLETE = 0x01;
	private static final int MSG_REFRSH_SNAP = 0x03;
	private static final int MSG_SIP_REGISTER = 0x04;

	/**
	 * Created during field initialisation with the no-argument constructor, so it runs on the
	 * looper of the thread that builds the activity. That is the main thread, so it can touch
	 * views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_DEVICE_LIST_DATA: {
				lanRequest(false);
			}
				break;
			case MSG_UPDATE_COMPLETE: {
				lanDeviceListView.onRefreshComplete();
				isProcessingRefresh = false;
			}
				break;
			case MSG_REFRSH_SNAP: {
				refreshList();
			}
				break;
			case MSG_SIP_REGISTER: {
				// The LAN stack is made again on the new network, as in onCreate
				ICamGlobal.isSipCreated = false;
				ICamGlobal.getInstance().initSip(true);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void DataReturn(boolean success, RouteApiType apiType, String json) {
		super.DataReturn(success, apiType, json);
		if (success) {
			switch (apiType) {
			case getAllDeviceInformation: {
				// A reply has arrived, so the queued re-search and the timeout are dropped.
				mHandler.removeMessages(MSG_DEVICE_LIST_DATA);
				mHandler.removeMessages(MSG_UPDATE_COMPLETE);
				try {
					JSONObject jsonObj = new JSONObject(json);
					String jsonData = jsonObj.optString("data");
					if (!TextUtils.isEmpty(jsonData)) {
						JSONArray dataDeviceArray = jsonObj.getJSONArray("data");
						int arrayLen = dataDeviceArray.length();
						// The arrays are indexed by position in "data". An entry stays null when
						// its sip account has no "cmic" or "@", and a null ID never matches a
						// scanned one.
						lanDeviceID = new String[arrayLen];
						lanDevicesSipAccount = new String[arrayLen];
						lanDeviceIp = new String[arrayLen];
						lanDeviceVideoPort = new String[arrayLen];
						lanPlayback = new String[arrayLen];
						for (int i = 0; i < arrayLen; i++) {
							JSONObject deviceJsonObj = dataDeviceArray.getJSONObject(i);
							String item = deviceJsonObj.optString("item");
							String ip = deviceJsonObj.optString("ip");
							String sipaccount = Utils.getParamFromXml(item, "sipaccount");
							String landevice;
							try {
								// The ID runs from "cmic" up to the "@". For example,
								// "cmic01abcd@host" gives "cmic01abcd". A missing marker makes
								// indexOf return -1, and the resulting
								// StringIndexOutOfBoundsException is caught as
								// IndexOutOfBoundsException.
								landevice = sipaccount.substring(sipaccount.indexOf("cmic"), sipaccount.indexOf("@"));
							} catch (IndexOutOfBoundsException e) {
								// no ID: the device matches no scanned one and is skipped below
								continue;
							}
							String video_port = Utils.getParamFromXml(item, "video_port");
							String playback = Utils.getParamFromXml(item, "playback");
							lanDeviceID[i] = landevice;
							lanDevicesSipAccount[i] = sipaccount;
							lanDeviceIp[i] = ip;
							lanDeviceVideoPort[i] = video_port;
							lanPlayback[i] = playback;
						}
						showDeviceList.clear();
						for (int x = 0; x < arrayLen; x++) {
							// The match is exact against the lowercased scanned IDs, so only
							// devices scanned during this activity's life are listed.
							if (mShouldShow.contains(lanDeviceID[x])) {
								Device device = new Device();
								String sipStr = lanDevicesSipAccount[x];
								String did = null, domain;
								try {
									did = sipStr.substring(sipStr.indexOf("cmic"), sipStr.indexOf("@"));
									// The domain is everything after the "@". For example,
									// "cmic01abcd@host" gives "host".
									domain = sipStr.substring(sipStr.indexOf("@") + 1);
								} catch (IndexOutOfBoundsException e) {
									continue;
								}
								device.setDid(did);
								device.setSip_username(did);
								String nickName = sp.getString(did + "_nick_name", "");
								// With no stored name, a default is built from the ID prefix and
								// its last four characters. For example, "cmic04…9f3c" gives the
								// main_cmic01name text plus "9f3c". The default is saved so that
								// onResume and later searches reuse it.
								if (TextUtils.isEmpty(nickName)) {
									if (did.toLowerCase(Locale.ENGLISH).startsWith("cmic01")
											|| did.toLowerCase(Locale.ENGLISH).startsWith("cmic04")) {
										nickName = getResources().getString(R.string.main_cmic01name)
												+ did.substring(did.length() - 4);
									} else if (did.toLowerCase(Locale.ENGLISH).startsWith("cmic03")
											|| did.toLowerCase(Locale.ENGLISH).startsWith("cmic05")) {
										nickName = getResources().getString(R.string.main_cmic03name)
												+ did.substring(did.length() - 4);
									} else if (did.toLowerCase(Locale.ENGLISH).startsWith("cmic02")) {
										nickName = getResources().getString(R.string.main_cmic02name)
												+ did.substring(did.length() - 4);
									} else {
										nickName = did.substring(did.length() - 4);
									}
									sp.edit().putString(did + "_nick_name", nickName).commit();
								}
								device.setNick(nickName);
								device.setDescription(did);
								device.setSdomain(domain);
								device.setOnline(1);
								device.setIs_BindDevice(true);
								device.setIs_lan(true);
								// Only the playback values "1" and "2" mark history video support.
								// Any other value leaves the default.
								if ("1".equals(lanPlayback[x]) || "2".equals(lanPlayback[x])) {
									device.setIs_history_video(true);
								}
								device.setIp(lanDeviceIp[x]);
								int video_port = -1;
								try {
									// A stray ">" is stripped before parsing, so "554>" gives 554.
									// Text that cannot be parsed leaves the port at -1.
									video_port = Integer.parseInt(lanDeviceVideoPort[x].replace(">", ""));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								device.setVideo_port(video_port);
								showDeviceList.add(device);
							}
						}
						// The hint is shown only when the reply had entries but none of them
						// matched a scanned ID.
						if (showDeviceList.size() > 0) {
							tv_nodevice_hint.setVisibility(View.GONE);
						} else {
							tv_nodevice_hint.setVisibility(View.VISIBLE);
						}
						refreshList();
					} else {
						noDevice();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so the refresh indicator and both busy flags
				// are always released once a successful reply is handled.
				lanDeviceListView.onRefreshComplete();
				lanDeviceListView.updateRefreshTime();
				isProcessingRefresh = false;
				ICamGlobal.isItemClickProcessing = false;
			}
				break;
			default:
				break;
			}
		}
	}

}
