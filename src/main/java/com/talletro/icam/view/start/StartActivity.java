/*
 * Splash screen that decides where the app goes at startup. onCreate asks the route library for
 * the server address. When that answer reaches DataReturn, the server path is applied and login()
 * starts either an explicit login from intent extras or an automatic login from saved preferences.
 * A one-second delayed message on myHandler races the V3_LOGIN response, and the flags
 * isAnimation, isDataReturn and isSuccess let whichever finishes second open MainActivity or
 * LoginActivity and close this screen.
 */
package com.talletro.icam.view.start;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseFragmentActivity {
	private TextView tv_logo_name;
	private TextView tv_logo_description;
	private TextView tv_french_start_logo;
	private ImageView french_start_icam;
	private ImageView start_logo;

	/**
	 * Stays true until the one-second delay passes or an explicit login clears it; while true, a
	 * successful V3_LOGIN response only records its result and leaves navigation to myHandler.
	 */
	boolean isAnimation = true;
	boolean isSuccess = false;
	boolean isDataReturn = false;

	SharedPreferences sp;

	/**
	 * Runs when the delayed message 0 from login() arrives. A logged-out user, or one with no
	 * saved flag, goes to the login screen. Otherwise it navigates only if the V3_LOGIN result is
	 * already in; if not, DataReturn navigates when the result arrives, because isAnimation is now
	 * false.
	 */
	private final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			isAnimation = false;
			SharedPreferences.Editor editor = sp.edit();
			if (sp.getBoolean("isLoginOut", true)) {
				goLoginView();
			} else {
				if (isDataReturn) {
					if (isSuccess) {
						startActivity(new Intent(StartActivity.this, MainActivity.class));
						editor.putBoolean("isAutoLogin", true);
						editor.putBoolean("isLoginOut", false);
					} else {
						goLoginView();
						editor.putBoolean("isAutoLogin", false);
					}
					editor.commit();
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ICamGlobal.APPFLAG++;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initViews();
		// Cancels any pending what=1 message on the shared ICamGlobal.killAppHandler so it is not
		// delivered after this screen starts again.
		if (ICamGlobal.killAppHandler != null) {
			Utils.sysoInfo("缓存的killAppHandler:" + ICamGlobal.killAppHandler);
			Utils.sysoInfo("缓存的killAppHandler 5秒内 有 has kill，所以为: "
					+ ICamGlobal.killAppHandler.hasMessages(1));
			ICamGlobal.killAppHandler.removeMessages(1);
		} else {
			Utils.sysoInfo("新建时killAppHandler 为 null");
		}
		Locale locale = getResources().getConfiguration().locale;
		// Country codes ending in "FR" hide the default logo and show the French logo views
		// instead.
		if (locale.getCountry().endsWith("FR")) {
			tv_logo_name.setVisibility(View.GONE);
			start_logo.setVisibility(View.GONE);
			tv_logo_description.setVisibility(View.VISIBLE);
			tv_french_start_logo.setVisibility(View.VISIBLE);
			french_start_icam.setVisibility(View.VISIBLE);
		}
		sp = getSharedPreferences("spConfig", MODE_PRIVATE);
		// "none" marks that no path was saved, and a literal default is used instead; either way
		// the V3_SERVER answer may replace it later.
		String serverPath = sp.getString("serverPath", "none");
		if (serverPath.equals("none"))
			ICamGlobal.getInstance().setServerPathToLib("location.server.example");
		else
			ICamGlobal.getInstance().setServerPathToLib(serverPath);

		sendRequest(RouteApiType.V3_SERVER, RouteLibraryParams.V3Server(), false);
	}

	private void initViews() {
		tv_logo_name = (TextView) findViewById(R.id.tv_logo_name);
		tv_logo_description = (TextView) findViewById(R.id.tv_logo_description);
		tv_french_start_logo = (TextView) findViewById(R.id.tv_french_start_logo);
		french_start_icam = (ImageView) findViewById(R.id.french_start_icam);
		start_logo = (ImageView) findViewById(R.id.start_logo);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message so myHandler does not start activities after this
		// screen is destroyed.
		myHandler.removeMessages(0);
	}

	/**
	 * 用户数登录
	 */
	public void LoginV5User(String name, String password) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			// The account that is saved and sent is the name with "sr-" prepended, e.g. "bob"
			// becomes "sr-bob"; autoLogin later sends this stored form unchanged.
			final String account = name.isEmpty() ? "" : "sr-" + name;

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("accuontName", account);
			editor.putBoolean("isRemPass", true);
			editor.putBoolean("isAutoLogin", true);
			// The password is stored as received and only passed through Utils.decrypt for the
			// request, the same transform autoLogin applies when reading it back.
			editor.putString("password", password);
			editor.commit();

			sendRequest(RouteApiType.V3_LOGIN,
					RouteLibraryParams.V3Login(account, Utils.decrypt(password, "PASSWORD_KEY_PLACEHOLDER"), false), true);
		} else {
			CustomToast.show(this, R.string.login_username_password_not_null);
			goLoginView();
		}
	}

	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// Does nothing when the user is logged out or the flag is absent; myHandler then routes to
		// the login screen after the delay.
		if (!sp.getBoolean("isLoginOut", true)) {
			String name = sp.getString("accuontName", "");
			String password = sp.getString("password", "");
			password = Utils.decrypt(password, "PASSWORD_KEY_PLACEHOLDER");// 解密
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
				sendRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login(name, password, false), false);
			} else {
				CustomToast.show(this, R.string.login_username_password_not_null);
				goLoginView();
			}
		}
	}

	public void goLoginView() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void DataReturn(boolean success, RouteApiType type, String data) {
		super.DataReturn(success, type, data);
		if (type == RouteApiType.V3_LOGIN) {
			isSuccess = success;
			isDataReturn = true;
		}
		// Push is resumed and the alias set on every response, including V3_SERVER, using the suid
		// held in the inherited userInfo.
		JPushInterface.resumePush(getApplicationContext());

		System.out.println("suid is:" + userInfo.getSuid());
		JPushInterface.setAlias(this.getApplicationContext(), userInfo.getSuid(), null);

		if (success) {
			if (type == RouteApiType.V3_LOGIN) {
				Utils.cancleLoginOut(this);
				// If the delay has not passed yet, navigation is left to myHandler, which reads
				// the isSuccess and isDataReturn values set above.
				if (!isAnimation) {
					startActivity(new Intent(this, MainActivity.class));
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isAutoLogin", true);
					editor.putBoolean("isLoginOut", false);
					editor.commit();
					finish();
				}
			} else if (type == RouteApiType.V3_SERVER) {
				try {
					String serverPath = new JSONObject(data).optString("server");
					Utils.sysoInfo("####serverPath-->" + serverPath);
					// 如果没有手动切换服务器的过程
					if (!sp.getBoolean("isSwitchServer", false)) {
						ICamGlobal.getInstance().setServerPathToLib(serverPath);
						Utils.sysoInfo("##StartActivity执行切换服务器--" + serverPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//从接口获取服务器失败，以meta-data中的为准
					try {
						ApplicationInfo appInfo = getApplication().getPackageManager().getApplicationInfo(
								getApplication().getPackageName(), PackageManager.GET_META_DATA);
						String apiHttpPath = appInfo.metaData.getString("apiServerhttpPath");
						Utils.sysoInfo("####apiHttpPath-->" + apiHttpPath);
						ICamGlobal.getInstance().setServerPathToLib(apiHttpPath);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Login starts only after the server path is settled, so the login request goes to
				// that server.
				login();
			}
		} else {
			// Any failed response, whether the server lookup or the login, sends the user to the
			// login screen at once.
			goLoginView();
		}
	}

	void login() {
		Intent it = getIntent();
		// An intent with action "com.talletro.icam.start" carries credentials and logs in
		// immediately without the delay; any other launch schedules the one-second message and
		// tries saved credentials.
		if (it != null && "com.talletro.icam.start".equalsIgnoreCase(it.getAction())) {
			isAnimation = false;
			String accountName = it.getStringExtra("accuontName");
			String password = it.getStringExtra("password");
			LoginV5User(accountName, password);
		} else {
			myHandler.sendEmptyMessageDelayed(0, 1000);
			autoLogin();
		}
	}
}
