/*
 * Holds the app-wide state as a lazily created singleton plus static flags. init loads the last
 * signed-in account from the spConfig preferences and empties the device list. setUserinfo derives
 * the SIP password from the account. The SIP calls then follow a fixed order: initSip creates the
 * stack, and registerAccount needs a created stack, an account with a suid, and a server path.
 * destorySip resets all three SIP fields, and the static flags isSipCreated and isRegisterAccount
 * stop steps from repeating.
 */
package com.talletro.icam;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletro.icam.model.Device;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.utils.Authcode;
import com.talletro.icam.utils.ImageLoaderHelper;
import com.talletro.icam.utils.Utils;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.siplibrary.api.SipController;
import com.talletro.siplibrary.manage.SipProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * What the whole app shares: the signed-in account, its devices, the server in use and the SIP
 * account, plus the flags the screens leave for each other.
 */
public class ICamGlobal {
	/** the stable release channel; a build following another channel sets CURRENT_VERSION to it */
	public static final int STABLE_VERSION = 0;
	public static int CURRENT_VERSION = STABLE_VERSION;

	/** counts the starts of the launch and login screens in this process */
	public static int APPFLAG = 0;
	/** the handler that ends the process after the main screen is left; a new start cancels it */
	public static Handler killAppHandler;
	/** the screen an app update is shown on */
	public static Activity updateHostActivity;

	public static boolean isInitRTC;
	public static boolean isRegisterAccount;
	public static boolean isSipCreated;
	public static boolean isPureLanModel;
	public static boolean isSilentUpdate;
	public static boolean isRefreshAvatar;
	public static boolean isItemClickProcessing;
	public static boolean isNeedRefreshDeviceList;
	public static boolean isNeedRefreshDeviceListLocal;
	public static boolean isNeedRefreshSnap;

	private static ICamGlobal instance;

	private Context context;
	/** null until someone signs in (or the account of the last login is taken back) */
	private UserInfo userinfo;
	private List<Device> deviceList = new ArrayList<Device>();
	/** host[:port] of the server */
	private String serverPath;
	private String userSipPwd;
	private SipProfile sipProfile;

	/**
	 * Synchronized so concurrent first calls share one instance; getInstance goes through the same
	 * lock on every call.
	 */
	public static synchronized ICamGlobal createInstance() {
		if (instance == null) {
			instance = new ICamGlobal();
		}
		return instance;
	}

	public static ICamGlobal getInstance() {
		return createInstance();
	}

	/**
	 * Starts the app's shared state: takes the app context, sets up the image loader, takes back
	 * the account of the last login (none before the first) and starts with no devices.
	 */
	public void init(Context context) {
		// Only the application context is kept, so the singleton never holds on to a screen.
		this.context = context.getApplicationContext();
		ImageLoaderHelper.getInstance(this.context);
		String json = this.context.getSharedPreferences("spConfig", Context.MODE_PRIVATE).getString("userInfo", null);
		UserInfo saved = json == null ? null : Utils.parseBean(UserInfo.class, json);
		// Cleared before the saved account is applied, so an init with nothing saved drops any
		// earlier account.
		userinfo = null;
		if (saved != null) {
			setUserinfo(saved);
		}
		deviceList = new ArrayList<Device>();
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	/**
	 * The account from now on. Its password, which the login reply carries encoded under the
	 * suid, is also its SIP password.
	 */
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
		// Needs a non-null account. The password is decoded at once with the suid, and it replaces
		// any password set through setUserSipPwd.
		this.userSipPwd = Authcode.Decode(userinfo.getPassword(), userinfo.getSuid());
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes show through getDeviceList.
	 */
	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	/** Sends every later request to this server (host or host:port). */
	public void setServerPathToLib(String serverPath) {
		this.serverPath = serverPath;
		// The path also goes to the route library, so its requests use the same server.
		RouteLibraryController.setLibraryPath(serverPath);
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setUserSipPwd(String pwd) {
		this.userSipPwd = pwd;
	}

	public void initSip() {
		initSip(false);
	}

	/** Creates the SIP stack once; lanMode (true on the LAN-only screens) goes to CreateSip. */
	public void initSip(boolean lanMode) {
		if (!isSipCreated) {
			// The flag records the result of CreateSip, so a failed creation is tried again on the
			// next call; lanMode matters only for the call that succeeds.
			isSipCreated = SipController.getInstance().CreateSip(context, lanMode);
		}
	}

	/** Registers the account on the server's SIP domain unless it is registered already. */
	public void registerAccount() {
		// Returns without action when SIP is not created, is already registered, or there is no
		// signed-in account with a suid. serverPath serves as the SIP domain, so
		// setServerPathToLib must run first.
		if (isSipCreated && !isRegisterAccount && userinfo != null && !TextUtils.isEmpty(userinfo.getSuid())) {
			sipProfile = SipController.getInstance().registerAccount(userinfo.getSuid(), serverPath, userSipPwd);
			// A null profile leaves the flag false, so the next call tries again.
			isRegisterAccount = sipProfile != null;
			Utils.sysoInfo("SIP account " + (isRegisterAccount ? sipProfile.getUriString() + " registered" : "not registered"));
		}
	}

	/** Registers again, e.g. after the network or the password changed. */
	public void registerAccountForce() {
		isRegisterAccount = false;
		registerAccount();
	}

	/** Gives up the registration; nothing is sent as this account any more. */
	public void unRegisterAccount() {
		if (sipProfile != null) {
			Utils.sysoInfo("SIP account " + sipProfile.getUriString() + " unregistered");
		}
		sipProfile = null;
		// Clearing the flag lets a later registerAccount register again.
		isRegisterAccount = false;
	}

	public void destorySip() {
		if (isSipCreated) {
			SipController.getInstance().DestroySip();
		}
		// Reset even when no stack existed, so the next initSip and registerAccount start from
		// scratch.
		sipProfile = null;
		isSipCreated = false;
		isRegisterAccount = false;
	}
}
