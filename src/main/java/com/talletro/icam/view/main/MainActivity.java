/*
 * Runs the app's main screen: three fragments (devices, push messages, album) stacked in one
 * container and switched by a bottom radio group, with a drawer menu that opens settings,
 * feedback, help, about, personal info, the update check and logout. onCreate adds the fragments,
 * reads preferences, starts SIP setup and account registration, and schedules a silent version
 * check through the handler. Server replies arrive in DataReturn or OnFail, keyed by RouteApiType.
 * The device-list reply rebuilds deviceList, merges LAN data cached from getAllDeviceInformation,
 * and refreshes the device and album fragments. Share-authorization answers run as a two-request
 * chain that reads the process* fields set by requestBindingNotice. A Wi-Fi receiver triggers
 * account re-registration, and a double back press exits the process.
 */
package com.talletro.icam.view.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.model.OauthMessage;
import com.talletro.icam.model.VersionInfo;
import com.talletro.icam.service.JPushMsgOperateService;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.utils.JsonHandler;
import com.talletro.icam.utils.UpdateManager;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.album.AlbumFragment;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.help.HelpActivity;
import com.talletro.icam.view.info.AboutUsActivity;
import com.talletro.icam.view.info.FeedBackActivity;
import com.talletro.icam.view.info.PersonalInfoActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.message.JPushMsgFragment;
import com.talletro.icam.view.notification.TalletroNotificationManager;
import com.talletro.icam.view.setting.FunctionSettingActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.sdk.android.ipc.rtcv2.IPCMsgController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/** 更新最新版本 */
	private static final int MSG_UPDATE_VERSION = 0;
	private static final int MSG_DETECT_NATTYPE = 2;
	/** 检查是否需要更新设备列表信息 */
	private static final int MSG_UPDATE_DEVICE_LIST = 3;
	/** NAT网络类型 */
	public String natType;
	/**
	 * Every fragment transaction in this class goes through this one manager: adding, showing,
	 * hiding and removing all three fragments.
	 */
	FragmentManager fm = getSupportFragmentManager();

	public DeviceFragment deviceFragment;
	public JPushMsgFragment jpushMsgFragment;
	public AlbumFragment albumFragment;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout rl_head_bg;
	private ImageView iv_head_img;
	/** 菜单 */
	public RelativeLayout main_menu;
	public TextView tv_nick, tv_msg_count, tv_nodevice_hint, tv_device_size, tv_fun_setting, tv_about_us, tv_logout, tv_feedback, tv_help, tv_update;

	/** 底部菜单按钮 */
	RadioGroup rg_menu_radio;
	RadioButton rb_device, rb_msg, rb_more;
	SharedPreferences sp;
	/** 上次按返回键的时间 */
	private long exitTime = 0;
	/** 手机绑定设备列表 */
	ArrayList<Device> deviceList;
	/**
	 * Account uuid from the user info. It prefixes the preference key "first_in_msg_ui_by_jpush",
	 * so each account keeps its own flag.
	 */
	private String uuid;
	/** 局域网网络数据 */
	String[] lanDevicesSipAccount, lanDeviceIp, lanDeviceVideoPort, lanPlayback;

	/** 是否处于消息界面 */
	public static final int IN_MESSAGE_UI = 3;
	/**
	 * Also used as a handler message code: the receiver posts it as the delayed forced
	 * registration, and startMessageService sends it as the isInMessageUI extra.
	 */
	public static final int OUT_MESSAGE_UI = 4;
	/**
	 * Registered in initData only when a user is present, so it may be null. onDestroy unregisters
	 * it and nulls it, so it is never unregistered twice.
	 */
	private NetConnectChangedReceiver receiver;

	/**
	 * The first Wi-Fi broadcast after registering is ignored, so the state delivered at
	 * registration is not treated as a change.
	 */
	private boolean isFirstRegisterBroadCast = true;
	/**
	 * Chooses which stored request the V3_LOGIN reply re-issues: 1 is the share response, 2 the
	 * notice update, 3 the device list. The starting value 0 matches no case.
	 */
	private int whatRequestType = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_VERSION:
				updateVersionSilent();
				break;
			case MSG_UPDATE_DEVICE_LIST:
				// The flag is checked again here because it may have been cleared during the 5 s
				// since onResume queued this message. Clearing it afterwards prevents repeat
				// refreshes.
				if (ICamGlobal.isNeedRefreshSnap) {
					deviceFragment.initAdapter(deviceList);
					ICamGlobal.isNeedRefreshSnap = false;
				}
				break;
			// OUT_MESSAGE_UI is what NetConnectChangedReceiver posts 2 s after a Wi-Fi
			// change. It is handled here as a forced account registration.
			case OUT_MESSAGE_UI:// 网络变化后强制注册一次
				Utils.sysoInfo("Mainactivity handler 4 网络变化,强制注册一次");
				app.registerAccountForce();
				break;
			}
		}
	};

	/**
	 * Not calling super means the fragment manager saves nothing, so a recreated activity's
	 * onCreate adds fresh fragments instead of meeting restored copies.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.sysoInfo("MainActivity onCreate");
		setContentView(R.layout.activity_main);
		deviceFragment = new DeviceFragment();
		jpushMsgFragment = new JPushMsgFragment();
		albumFragment = new AlbumFragment();
		// The tags "1" to "3" name the fragments. The device fragment is added last, so it draws
		// above the other two until a tab change hides them. All three stay attached, and tab
		// switches only show or hide them.
		fm.beginTransaction().add(R.id.container, albumFragment, "3").add(R.id.container, jpushMsgFragment, "2").add(R.id.container, deviceFragment, "1").commit();
		// initViews must come first because initData writes tv_nick and iv_head_img. initData must
		// run before sp is read further down.
		initViews();
		initData();

		initListeners();
    	checkCrashInfos();
		// Silent version check after 5 s. A manual updateVersion removes this message if the user
		// checks first.
		handler.sendEmptyMessageDelayed(MSG_UPDATE_VERSION, 5000);
        ICamGlobal.updateHostActivity = this;
        ICamGlobal.isInitRTC = false;
        ICamGlobal.isRegisterAccount = false;

        //初始化SIP并立即注册账号
        ICamGlobal.getInstance().initSip();
        ICamGlobal.getInstance().registerAccount();
        handler.sendEmptyMessageDelayed(MSG_DETECT_NATTYPE, 8000);
        if (sp.getBoolean("isAutoLogin", false)) {
        	Utils.checkGridPwdActivity(MainActivity.this);
		}
        // Tells the message service that the app is open, then that the message tab is not
        // showing.
        notifyMsgServie(true);
		startMessageService(OUT_MESSAGE_UI);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Routes each new push intent to its tab. onResume does this only once per account,
		// through a preference flag.
		showMsgFragment(intent,false);
	}

	/**
	 * The "jpush" extra selects the message tab: 1 opens tab 0 (alarm), 2 opens tab 1 (system), 3
	 * opens tab 2 (user); 4 opens the feedback screen.
	 */
	private void showMsgFragment(Intent intent,boolean isOnResume) {
		// A missing "jpush" extra reads as 0 and matches no branch, so nothing changes. The null
		// checks cover calls made before views or fragments exist.
		if (intent.getIntExtra("jpush", 0) == 1) {// 告警
			if (rb_msg != null&&jpushMsgFragment!=null) {
				rb_msg.setChecked(true);
				jpushMsgFragment.refreshPagerTabStatu(0);
			}
		} else if (intent.getIntExtra("jpush", 0) == 3) {// 用户
			if (rb_msg != null&&jpushMsgFragment!=null) {
				rb_msg.setChecked(true);
				jpushMsgFragment.refreshPagerTabStatu(2);
			}
		} else if (intent.getIntExtra("jpush", 0) == 2) {// 系统
			if (rb_msg != null&&jpushMsgFragment!=null) {
				rb_msg.setChecked(true);
				jpushMsgFragment.refreshPagerTabStatu(1);
			}
		} else if (intent.getIntExtra("jpush", 0) == 4) {// 反馈
			// performClick goes through onClick, so feedback opens with the same slide transition
			// as a tap.
			tv_feedback.performClick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ICamGlobal.isPureLanModel = false;
		// A delayed refresh is queued only when devices exist and snapshots were flagged for
		// refresh.
		if (deviceList != null && deviceList.size() > 0 && ICamGlobal.isNeedRefreshSnap) {
            Utils.sysoInfo("onResume 刷新界面");
            //回到主界面,延时刷新设备列表
             handler.sendEmptyMessageDelayed(MSG_UPDATE_DEVICE_LIST,5000);
        }

        if (ICamGlobal.isRefreshAvatar) {
        	// One-shot flag: it is cleared first, so the avatar reloads once per change.
        	ICamGlobal.isRefreshAvatar = false;
			Bitmap bitmap = userInfo.getAvatar(MainActivity.this);
			if (bitmap != null) {
				iv_head_img.setImageBitmap(bitmap);
			}
		}
        // Defaults to true, so the first resume for an account routes the launch intent's jpush
        // extra. The flag is then stored as false, and the back-key exit sets it to true again.
        if (sp.getBoolean(uuid + "first_in_msg_ui_by_jpush", true)) {
        	showMsgFragment(getIntent(),true);
			sp.edit().putBoolean(uuid + "first_in_msg_ui_by_jpush", false).commit();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

/**
 * Sends JPushMsgOperateService the UI in view as isInMessageUI: IN_MESSAGE_UI (3) while the
 * message tab is visible, OUT_MESSAGE_UI (4) otherwise.
 */
public void startMessageService(int what){
	Intent intent=new Intent(this, JPushMsgOperateService.class);
	intent.setAction("com.talletro.icam.service.JPUSH_MESSAGE_SERVICE_RECEIVED_ACTION");
	intent.putExtra("isInMessageUI", what);
	startService(intent);
}
	/**
	 * Reports through isOpenApp that the app has opened (true, from onCreate) or is closing
	 * (false, from the back-key exit).
	 */
	public void notifyMsgServie(boolean isOpen){
		Intent intent=new Intent(this, JPushMsgOperateService.class);
		intent.setAction("com.talletro.icam.service.JPUSH_USER_OPEN_ICAMAPP");
		intent.putExtra("isOpenApp", isOpen);
		startService(intent);
	}

	/**
	 * 检查崩溃日志并上传到阿里云
	 */
	private void checkCrashInfos() {
		File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCam/Crash/");
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			// At most 10 files per start, in listFiles order. For example, 25 crash files upload
			// only files[0] to files[9]. The exit path in killHandler deletes the whole folder.
			int uploadLength = Math.min(10, files.length);
			for (int i = 0; i < uploadLength; i++) {
				Utils.saveCrashInfo2AliOss(MainActivity.this, files[i]);
			}
		}
	}

	private void initViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		rg_menu_radio = (RadioGroup) findViewById(R.id.rg_menu_radio);
		rb_device = (RadioButton) findViewById(R.id.rb_menu_device);
		rb_msg = (RadioButton) findViewById(R.id.rb_menu_msg);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		
		main_menu = (RelativeLayout) findViewById(R.id.main_menu);
		tv_fun_setting = (TextView) findViewById(R.id.tv_fun_setting);
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		rl_head_bg = (RelativeLayout) findViewById(R.id.rl_head_bg);
		iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
	}

	/**
	 * Sets up sp and deviceList before anything reads them. Without a logged-in user it shows a
	 * toast and goes to login, leaving uuid and receiver unset.
	 */
	private void initData() {
		natType = "";

		ImageSize targetSize = new ImageSize(80, 80);
		if (!TextUtils.isEmpty(userInfo.getAvatar())) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), iv_head_img, targetSize);
		}
		//初始化设备列表
		deviceList = new ArrayList<Device>();
		sp = getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		if (app != null && app.getUserinfo() != null) {
			// app keeps this same list object. The V3_USER_DEVICES reply clears and refills it in
			// place instead of replacing it.
			app.setDeviceList(deviceList);
			uuid = app.getUserinfo().getUuid();
			
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getUsername())) {
				// Names with the "sr-" prefix show without it, upper-cased. For example, "sr-ab12"
				// shows as "AB12".
				boolean isStartWithWlCamera = userInfo.getUsername().startsWith("sr-");
				if (isStartWithWlCamera) {
					tv_nick.setText(userInfo.getUsername().substring("sr-".length()).toUpperCase(Locale.getDefault()));
				} else {
					tv_nick.setText(userInfo.getUsername());
				}
			} else {
				tv_nick.setText("");
			}

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            receiver = new NetConnectChangedReceiver();
            registerReceiver(receiver, filter);
		} else {
			CustomToast.show(getApplicationContext(), R.string.common_loading);
			jumpToLogin();
		}
	}


	private void initListeners() {
		rg_menu_radio.setOnCheckedChangeListener(this);
		rl_head_bg.setOnClickListener(this);
		iv_head_img.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		tv_fun_setting.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_update.setOnClickListener(this);
	}
	

	public DeviceFragment getDeviceFragment() {
		return deviceFragment;
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public TextView getUpdateTextView() {
		return tv_update;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.sysoInfo("MainActivity onDestory");
		SharedPreferences.Editor editor = sp.edit();
		// Resetting latest_version to 0 means the next manual update check after a restart always
		// goes to the server, because updateVersion compares the current time with this value.
		editor.putLong("latest_version", 0);
		editor.commit();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        ICamGlobal.isNeedRefreshDeviceList = false;
        ICamGlobal.isNeedRefreshSnap = false;
		//停止所有的message
        handler.removeMessages(MSG_UPDATE_VERSION);
        handler.removeMessages(MSG_DETECT_NATTYPE);
        handler.removeMessages(MSG_UPDATE_DEVICE_LIST);
        handler.removeMessages(OUT_MESSAGE_UI);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		DrawerLayout dl = getDrawerLayout();
		// The drawer can open only on the device tab. The message and album tabs lock it closed.
		// Each switch also tells the message service whether the message tab is visible.
		if (checkedId == R.id.rb_menu_device) {
			fm.beginTransaction().show(deviceFragment).hide(jpushMsgFragment).hide(albumFragment).commit();
			startMessageService(OUT_MESSAGE_UI);
			dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else if (checkedId == R.id.rb_menu_msg) {
			fm.beginTransaction().show(jpushMsgFragment).hide(deviceFragment).hide(albumFragment).commit();
			startMessageService(IN_MESSAGE_UI);
			dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


			// Opening the message tab marks every message of the sub-tab currently shown as read
			// and updates that tab's indicator. The other sub-tabs keep their unread state.
			if (JPushMsgFragment.IN_ALARM_UI == jpushMsgFragment.getIn_what_ui()) {// 告警消息
				jpushMsgFragment.setAllAlarmReaded(true);
				jpushMsgFragment.updateAlarmTabReadStatu(true);
			} else if (JPushMsgFragment.IN_SYSTEM_UI == jpushMsgFragment.getIn_what_ui()) {// 系统消息
				jpushMsgFragment.setAllSystemReaded(true);
				jpushMsgFragment.updateSystemTabReadStatu(true);
			} else if (JPushMsgFragment.IN_USER_UI == jpushMsgFragment.getIn_what_ui()) {// 用户消息
				jpushMsgFragment.setAllUserReaded(true);
				jpushMsgFragment.updateUserTabReadStatu(true);
			}

		} else if (checkedId == R.id.rb_menu_album) {
			fm.beginTransaction().show(albumFragment).hide(deviceFragment).hide(jpushMsgFragment).commit();
			startMessageService(OUT_MESSAGE_UI);
			dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void jumpToLogin() {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(deviceFragment);
		transaction.remove(jpushMsgFragment);
		transaction.remove(albumFragment);
		transaction.commit();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (sp.getBoolean("is_third_login", false)) {
				editor.putString("accuontName", "");
			}
			// This check reads the stored name, not the pending edit above it, so both conditions
			// are tested on their own. Lower-casing first means "SR-" names are cleared too.
			if(sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-")){
				editor.putString("accuontName", "");
			}
			editor.putBoolean("is_third_login", false);
			editor.commit();
		}
		// CLEAR_TASK clears the existing task, so this activity ends as login starts.
		// Notifications are cancelled afterwards.
		startActivity(new Intent(MainActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		TalletroNotificationManager.cancelAll(this);
	}

	private Dialog mLogoutDialog;

	private void showLogoutDialog() {
		Resources rs = getResources();
		mLogoutDialog = DialogUtils.showCommonDialog(MainActivity.this, true, rs.getString(R.string.login_out), rs.getString(R.string.login_out_confirm), null, null, new View.OnClickListener() {
			public void onClick(View view) {
				int id = view.getId();
				// isLoginOut is committed and push is detached (empty alias, stopPush) before the
				// logout request is sent. The app moves to login without waiting for that
				// request's reply.
				if (id == R.id.btn_positive) { // 退出
					mLogoutDialog.dismiss();
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isLoginOut", true);
					editor.commit();

					JPushInterface.setAlias(getApplicationContext(), "", null);
					JPushInterface.stopPush(getApplicationContext());
					sendRequest(RouteApiType.V3_LOGOUT, RouteLibraryParams.V3LogOut(userInfo.getAuth()), false);
					jumpToLogin();
				} else if (id == R.id.btn_negative) { // 取消
					mLogoutDialog.dismiss();
				}
			}
		});
	}

	public void updateVersion() {
        //版本更新请求
		long version_timeout = sp.getLong("latest_version", 0);
		// latest_version holds a time in milliseconds. While the current time is earlier, the user
		// is told the version is already the latest and no request is sent.
		if (System.currentTimeMillis() < version_timeout) {
			CustomToast.show(this, R.string.setting_latest_version);
		} else {
			// Cancels the pending silent check so only this user-started check runs, and marks the
			// check as not silent.
			handler.removeMessages(MSG_UPDATE_VERSION);
			ICamGlobal.isSilentUpdate = false;
			// The stable or dev endpoint is chosen by comparing CURRENT_VERSION with
			// STABLE_VERSION. The app key is lower-cased and the versionCode is sent as a string.
			RouteApiType requestType = ICamGlobal.CURRENT_VERSION == ICamGlobal.STABLE_VERSION ? RouteApiType.V3_VERSION_STABLE : RouteApiType.V3_VERSION_DEV;
			sendRequest(requestType, RouteLibraryParams.VersionCheck("android_familycamera".toLowerCase(Locale.ENGLISH), Utils.getPackageInfo(this).versionCode + "") , true);
		}
	}

	/**
	 * Run by the handler 5 s after onCreate. This request shows no dialog.
	 */
	public void updateVersionSilent() {
		ICamGlobal.isSilentUpdate = true;
		RouteApiType requestType = ICamGlobal.CURRENT_VERSION == ICamGlobal.STABLE_VERSION ? RouteApiType.V3_VERSION_STABLE : RouteApiType.V3_VERSION_DEV;
		sendRequest(requestType, RouteLibraryParams.V3VersionCheck("android_familycamera".toLowerCase(Locale.ENGLISH), Utils.getPackageInfo(this).versionCode + ""), false);
	}

	/**
	 * 获取绑定设备
	 */
	public void getDeviceList(boolean isShowDialog) {
		// Falls back to the global user info when the field is null. The reply is handled in
		// DataReturn under V3_USER_DEVICES.
		if (userInfo == null) {
			userInfo = ICamGlobal.getInstance().getUserinfo();
		}
		sendRequest(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices("cmic", userInfo.getAuth()), isShowDialog);
	}

	/**
	 * 根据device ID查找设备
	 * 
	 * @param deviceId
	 * @return
	 */
	public Device findDeviceByDeviceId(String deviceId) {
		// Linear search by did that returns the first match, or null for an empty list. A null
		// deviceId never matches because equals returns false.
		if (deviceList != null && deviceList.size() > 0) {
			for (Device device : deviceList) {
				if (device.getDid().equals(deviceId))
					return device;
			}
		}
		return null;
	}
	private int processOauthPosition,processType;
	private String processDeviceId,processUsername;
	/**
	 * The pending request is kept in fields because the V3_SHARE_RESPONSE and V3_LOGIN
	 * handlers read it back later. Only one request is tracked at a time, and a second call
	 * overwrites the first.
	 */
	public void requestBindingNotice(OauthMessage bindingNotice,String username, int oauthStatu,int position,boolean isShowDialog) {
		// 3 同意授权, 4 拒绝授权
		//存储执行标志
		processDeviceId = bindingNotice.getDevice_id();
		processUsername = username;
		processType = oauthStatu;
		processOauthPosition = position;
		// Starts the chain: the share-response reply triggers the notice update, and the V2_NOTICE
		// reply dismisses the dialog shown in bindingOauthResponse.
		bindingOauthResponse(processDeviceId, processUsername, processType, false);
	}

	private void bindingOauthResponse(String deviceId,String username,int type,boolean isShowDialog){
		// Only 3 (accept) and 4 (decline) send anything. Any other value shows no dialog and sends
		// no request.
		if (type == 3 || type == 4) {
			showBaseDialog();
			// The base dialog opened here stays up until V2_NOTICE succeeds or either request
			// fails.
			sendRequest(RouteApiType.V3_SHARE_RESPONSE, RouteLibraryParams.V3ShareResponse(ICamGlobal.getInstance().getUserinfo().getAuth(), deviceId, username, type==3?"accept":"decline"), isShowDialog);
		}
	}
	/**
	 * 更新服务器消息反馈
	 * 
	 * @param device_id
	 * @param uid
	 * @param isShowDialog
	 */
	private void uploadOauthRequestMsg(String device_id, String uid,int type,int position, boolean isShowDialog) {
		// Same 3/4 rule. The notice action is "response_accept" or "response_decline", and the
		// username is sent as the uid.
		if (type == 3 || type == 4) {
			sendRequest(RouteApiType.V2_NOTICE, RouteLibraryParams.V2Notice(device_id, type==3?"response_accept":"response_decline", uid, ICamGlobal.getInstance()
					.getUserinfo().getAuth(),null), isShowDialog);
		}
	}

	/**
	 * 获取服务器推送的未读消息
	 * 
	 * @param isShowDialog
	 */
	public void getBindingNotices(boolean isShowDialog) {
		// The reply is handled under V2_NOTICE_UNREAD, which ends the message list's refresh on
		// both success and failure.
		sendRequest(RouteApiType.V2_NOTICE_UNREAD, RouteLibraryParams.V2NoticeUnread(ICamGlobal.getInstance().getUserinfo().getAuth(), ""), isShowDialog);
	}

	@Override
	protected void DataReturn(boolean success, RouteApiType apiType, String json) {
		super.DataReturn(success, apiType, json);
		if (success) {
			switch (apiType) {
			case V3_SHARE_RESPONSE://绑定授权后反馈
				// Only an accepted share tells the device to resync permissions, and only if it is
				// already in deviceList. The notice update below is sent either way.
				if (processType == 3) {//同意主账号授权
					Device device = findDeviceByDeviceId(processDeviceId);
					if (device != null) {
						Utils.sysoInfo("接受授权，发送同步消息 " + device.getDid());
						IPCMsgController.MsgNotifySynchroPermission(device.getDid(),device.getSdomain());
					}
				}
				//通知服务器已经接受或者拒绝授权信息
				uploadOauthRequestMsg(processDeviceId, processUsername, processType, processOauthPosition, false);
				break;
			case V2_NOTICE_UNREAD: {
				List<OauthMessage> oauthList = JsonHandler
						.getBindingNoticeList(json);
				if (oauthList != null && oauthList.size() > 0) {
					jpushMsgFragment.addOauthMsg2DBandUI(oauthList);
				}
				jpushMsgFragment.finishRefreshView();
				break;
			}
			case V2_NOTICE:
				dismissBaseDialog();
				break;
			case getAllDeviceInformation:
				try {
					JSONObject jsonObj = new JSONObject(json);

					// An absent or empty "data" leaves the previous LAN arrays and the device list
					// untouched.
					if (!TextUtils.isEmpty(jsonObj.optString("data"))) {
						JSONArray dataDeviceArray = jsonObj.getJSONArray("data");

						// Four parallel arrays, one slot per LAN entry: the sip account, video
						// port and playback come from the entry's "item" XML, and the ip from its
						// "ip" field. A bound device whose did is among the sip accounts takes the
						// values at that same index.
						lanDevicesSipAccount = new String[dataDeviceArray.length()];
						lanDeviceIp = new String[dataDeviceArray.length()];
						lanDeviceVideoPort= new String[dataDeviceArray.length()];
						lanPlayback= new String[dataDeviceArray.length()];

						JSONObject deviceJsonObj;
						String item, ip, sipaccount,videoPort,playback;
						for (int i = 0; i < dataDeviceArray.length(); i++) {
							deviceJsonObj = dataDeviceArray.getJSONObject(i);
							item = deviceJsonObj.optString("item");
							ip = deviceJsonObj.optString("ip");
							sipaccount = Utils.getParamFromXml(item, "sipaccount");
							videoPort = Utils.getParamFromXml(item, "video_port");
							playback = Utils.getParamFromXml(item, "playback");

							lanDevicesSipAccount[i] = sipaccount;
							lanDeviceIp[i] = ip;
							lanDeviceVideoPort[i] = videoPort;
							lanPlayback[i] = playback;
						}

						for (String str : lanDevicesSipAccount) {
							Utils.sysoInfo("lan:" + str);
						}

						for (Device device : deviceList) {
							if (Utils.isContainInStringArray(device.getDid(), lanDevicesSipAccount)) {
								device.setIs_lan(true);
								int index = Utils.getIndex(device.getDid(), lanDevicesSipAccount);
								device.setIp(lanDeviceIp[index]);
								// A playback value of "1" or "2" marks history video as available.
								// Other values leave the flag as it was.
								if ("1".equals(lanPlayback[index]) || "2".equals(lanPlayback[index])) {
									device.setIs_history_video(true);
								}
								// A port that is not an integer is stored as -1. For example, ""
								// or "abc" gives -1, while "8080" gives 8080.
								int video_port = -1;
								try {
									video_port = Integer.parseInt(lanDeviceVideoPort[index]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								device.setVideo_port(video_port);
							} else {
								device.setIs_lan(false);
							}
						}
						// 设备列表加载
						deviceFragment.initAdapter(deviceList);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case V3_VERSION_STABLE:
			case V3_VERSION_DEV:
				// Silent and manual checks share this path. The failure branch passes null to the
				// same checkAppUpdate.
				VersionInfo versionInfo = Utils.parseBean(VersionInfo.class, json);
				UpdateManager.getUpdateManager(this).checkAppUpdate(versionInfo);
				break;
			case V3_LOGIN:
				// After a login reply, re-sends the request chosen by whatRequestType, using the
				// stored process* values.
				switch (whatRequestType) {
				case 1:
					bindingOauthResponse(processDeviceId, processUsername, processType, false);
					break;
				case 2:
					uploadOauthRequestMsg(processDeviceId, processUsername, processType,processOauthPosition, false);
					break;
				case 3:
					getDeviceList(false);
					break;

				default:
					break;
				}

				break;
			case V3_USER_DEVICES:
				// Cleared in place so holders of the list see the new contents. A JSON error
				// partway through leaves only the devices parsed before it.
				deviceList.clear();
				try {
					JSONObject deviceObject = new JSONObject(json);
					// Owned devices come first and are flagged as bound, followed by shared
					// devices with the flag false. The did doubles as the SIP username.
					JSONArray bindDevices = deviceObject.getJSONArray("owned");

					int len = bindDevices.length();
					for (int i = 0; i < len; i++) {
						Device device = Utils.parseBean(Device.class, bindDevices.getJSONObject(i));
						device.setSip_username(device.getDid());
						device.setIs_BindDevice(true);
						checkNickName(device);
						deviceList.add(device);
					}
					bindDevices = deviceObject.getJSONArray("shared");
					len = bindDevices.length();
					for (int i = 0; i < len; i++) {
						Device device = Utils.parseBean(Device.class, bindDevices.getJSONObject(i));
						device.setSip_username(device.getDid());
						device.setIs_BindDevice(false);
						checkNickName(device);
						deviceList.add(device);
					}
					

					// Re-applies LAN ip, port and flag from the last getAllDeviceInformation reply
					// so the rebuilt list keeps them. After the Wi-Fi receiver nulls these arrays,
					// this step is skipped.
					if (lanDevicesSipAccount != null && lanDeviceIp != null && lanDeviceVideoPort != null) {
						for (Device deviceItem : deviceList) {
							if (Utils.isContainInStringArray(deviceItem.getDid(), lanDevicesSipAccount)) {
								deviceItem.setIs_lan(true);
								int index = Utils.getIndex(deviceItem.getDid(), lanDevicesSipAccount);
								deviceItem.setIp(lanDeviceIp[index]);
								int video_port = -1;
								try {
									video_port = Integer.parseInt(lanDeviceVideoPort[index]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								deviceItem.setVideo_port(video_port);
							} else {
								deviceItem.setIs_lan(false);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (this != null) {
					// Both fragments refresh even after a parse error, showing whatever the list
					// holds.
					deviceFragment.initAdapter(deviceList);
					albumFragment.onDeviceDataLoad();
				}
				lanRequest();
				
				if (deviceList != null && deviceList.size() > 0) {
				}
				
				break;
			default:
				break;
			}
		} else {
			switch (apiType) {
			case V3_SHARE_RESPONSE://绑定授权反馈失败
				dismissBaseDialog();
				showMsg(R.string.common_send_fail);
				break;
			case V2_NOTICE://通知服务器反馈失败
				dismissBaseDialog();
				showMsg(R.string.common_send_fail);
				break;
			case V3_VERSION_STABLE:
				UpdateManager.getUpdateManager(this).checkAppUpdate(null);
				break;
			case V3_USER_DEVICES:
				 // Stops pull-to-refresh and redraws the current list, which still holds the
				 // earlier devices because clear only runs on success.
				 deviceFragment.getLv_devices().onRefreshComplete();
				 deviceFragment.initAdapter(deviceList);
				break;
			case V3_VERSION_DEV:
				UpdateManager.getUpdateManager(this).checkAppUpdate(null);
				break;
			case V2_NOTICE_UNREAD:
				jpushMsgFragment.finishRefreshView();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Only a device without a nickname gets one: a localized label chosen by case-insensitive did
	 * prefix plus the did's last four characters. For example, "CMIC0212345678" gets the cmic02
	 * label plus "5678", and cmic07 and cmic20 also get "1080P" in front. Unknown prefixes use the
	 * four characters alone, so the did must be at least four long.
	 */
	public void checkNickName(Device device) {
		String nickName = device.getNick();
		if (TextUtils.isEmpty(nickName)) {
			String deviceId = device.getDid();
			if (deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic01") || deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic04")) {
				nickName = getResources().getString(R.string.setting_detail_device_04) + deviceId.substring(deviceId.length() - 4);
			} else if (deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic03") || deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic05")) {
				nickName = getResources().getString(R.string.main_cmic03name) + deviceId.substring(deviceId.length() - 4);
			} else if (deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic02")) {
				nickName = getResources().getString(R.string.main_cmic02name) + deviceId.substring(deviceId.length() - 4);
			} else if (deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic07")) {
				nickName = "1080P" + getResources().getString(R.string.main_cmic03name) + deviceId.substring(deviceId.length() - 4);
			} else if (deviceId.toLowerCase(Locale.ENGLISH).startsWith("cmic20")) {
				nickName = "1080P" + getResources().getString(R.string.setting_detail_device_04) + deviceId.substring(deviceId.length() - 4);
			} else {
				nickName = deviceId.substring(deviceId.length() - 4);
			}
			device.setNick(nickName);
		}
	}

	/**
	 * 局域网搜索
	 */
	public void lanRequest() {
		String localMac = Utils.getLocalMac(MainActivity.this);
		if (!TextUtils.isEmpty(localMac) && deviceList.size() > 0) {
			Utils.sysoInfo("发起局域网搜索");
		}
	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code) {
		// The base dialog is dismissed for every api type. A send failure is reported only for the
		// two share-flow requests.
		super.OnFail(apiType, code);
		dismissBaseDialog();
		switch (apiType) {
		case V3_SHARE_RESPONSE://绑定授权反馈失败
			showMsg(R.string.common_send_fail);
			break;
		case V2_NOTICE://通知服务器反馈失败
			showMsg(R.string.common_send_fail);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms exits. For example, presses at t=0 and t=1500 ms
			// exit, while presses at t=0 and t=2500 ms only show the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				CustomToast.show(getApplicationContext(), R.string.main_pressagain_to_eixt);
				exitTime = System.currentTimeMillis();
			} else {
					// Exit order: unregister the SIP account and destroy SIP, set the
					// first-message flag again, finish, tell the service the app is closed, then
					// schedule the process kill after 5 s.
					app.unRegisterAccount();
					app.destorySip();
					//设置退出MainActivity时第一次进入消息界面标志位为真
					sp.edit().putBoolean(uuid+"first_in_msg_ui_by_jpush", true).commit();
				finish();
				notifyMsgServie(false);
				killHandler.sendEmptyMessageDelayed(1,5000);
				ICamGlobal.killAppHandler = killHandler;
			}
		} else {
			// Keys other than back go to the default handling.
			toReturn = super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}

	/**
	 * Used as both the request code and the expected result code for PersonalInfoActivity. The
	 * nickname updates only when both equal 2.
	 */
	private static final int USERNAME_REQUESTCODE = 2;
	private static Handler killHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.sysoInfo("kill procress delete crashfiles");
				File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCam/Crash/");
				if (dirFile.exists()) {
					File[] files = dirFile.listFiles();
					// Deleting every crash file here means the upload at the next start only sees
					// crashes recorded after this exit.
					for (File file : files) {
						boolean delete = file.delete();
						if(delete){
							Utils.sysoInfo("清理奔溃文件"+file.getName());
						}
					}
				}
				
				// System.exit does not return normally, so killProcess is reached only if exit
				// does not end the process.
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_fun_setting) {
			startActivity(new Intent(MainActivity.this, FunctionSettingActivity.class));
		} else if (id == R.id.tv_feedback) {
			startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
		} else if (id == R.id.tv_help) {
			startActivity(new Intent(MainActivity.this, HelpActivity.class));
		} else if (id == R.id.tv_update) {
			updateVersion();
		} else if (id == R.id.tv_about_us) {
			startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
		} else if (id == R.id.tv_logout) {
			showLogoutDialog();
		} else if (id == R.id.iv_head_img) {
			startActivityForResult(new Intent(MainActivity.this, PersonalInfoActivity.class), USERNAME_REQUESTCODE);
		}
		// Every click plays the slide transition, including a click on the head background, which
		// matches no branch.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == USERNAME_REQUESTCODE && resultCode == USERNAME_REQUESTCODE) {
			String userName = intent.getStringExtra("UserName");
			tv_nick.setText(userName);
		}
		// Result code 3 carries an authorization outcome. For oauth_type 1 or 2, an unread message
		// takes isAccept and isHandle, and a read one is updated only if it was handled. Other
		// types only mark unread messages as not accepted and not handled.
		if (resultCode == 3) {// 授权消息处理结果
			boolean isUnread = intent.getExtras().getBoolean("isUnread");
			long oauth_id = intent.getExtras().getLong("oauth_id");
			
			int oauth_type = intent.getExtras().getInt("oauth_type", 0);
			if (oauth_type == 1 || oauth_type == 2) {
				boolean isHandle = intent.getExtras().getBoolean("isHandle",false);
				boolean isAccept = intent.getExtras().getBoolean("isAccept", false);
				
				if (isUnread) {
					jpushMsgFragment.getUserMsgFragment().updateUserMsgStatus(oauth_id, isAccept, isHandle);
				} else {
					if (isHandle) {
						jpushMsgFragment.getUserMsgFragment().updateUserMsgStatus(oauth_id, isAccept, isHandle);
					}
				}
			} else {
				if (isUnread) {
					jpushMsgFragment.getUserMsgFragment().updateUserMsgStatus(oauth_id, false, false);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	class NetConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if (isFirstRegisterBroadCast) {
					//注册广播时收到的第一次广播不处理
                    isFirstRegisterBroadCast = false;
                    Utils.sysoInfo("MainActivity 消耗首次广播");
                } else {
                    // Reached from the second broadcast onward.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.isConnected() && networkInfo.isAvailable()) {//有网络
                        Utils.sysoInfo("MainActivity networkInfo.isConnected() && networkInfo.isAvailable()");
                        WifiInfo wInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String currentSsid = wInfo.getSSID();
                        // A quoted SSID such as "Home" becomes Home before matching. Empty and
                        // "<unknown ssid>" values are skipped.
                        if (!TextUtils.isEmpty(currentSsid) && !"<unknown ssid>".equals(currentSsid)) {
                            currentSsid = currentSsid.replace("\"", "");
                            // The message with what 4 (OUT_MESSAGE_UI) is both the pending forced
                            // registration and a debounce. While one is queued, further Wi-Fi
                            // changes are ignored, so there is at most one forced registration per
                            // 2 seconds. SSIDs of the form "Talletro_Camera_" plus four word
                            // characters, e.g. "Talletro_Camera_A1B2", never trigger it.
                            if (!currentSsid.matches("Wulian_Camera_\\w{4}") && !handler.hasMessages(OUT_MESSAGE_UI)) {
                                Utils.sysoInfo("MainActivity 网络变化为" + currentSsid + ",强制注册一次账号");
                                // The LAN arrays are cleared so the next device-list reply does
                                // not re-apply addresses from the previous network.
                                lanDevicesSipAccount = null;
                                lanDeviceIp = null;
                                lanDeviceVideoPort = null;
                                lanRequest();
								handler.sendEmptyMessageDelayed(OUT_MESSAGE_UI, 2000);
                            }
                        }
                    } else if (!networkInfo.isConnected() && !networkInfo.isAvailable()) {//无网络
                        CustomToast.show(getApplicationContext(), "网络连接断开");
                    }
                }
			}
		}
	}


}
