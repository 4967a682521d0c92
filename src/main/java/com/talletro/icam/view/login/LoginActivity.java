/*
 * Runs the login screen: account and password login, plus third-party login through the Weibo and
 * QQ SDKs, where every path ends in a sendRequest call whose answer comes back in DataReturn.
 * onCreate calls initData, initViews, initListeners and initOptions in that order, because
 * initOptions reads sp and the views set up by the earlier steps and may fire btn_login for auto
 * login. State is shared through two SharedPreferences files: spConfig holds the last account, the
 * encrypted remembered password and flags such as isRemPass and isLoginOut, and spUsers holds the
 * set of accounts that logged in successfully, which feeds the account drop-down. A successful
 * login saves these values, resumes JPush with the user's id as alias, opens MainActivity and
 * finishes, and isExitApp decides whether onDestroy sends the user to the home screen.
 */
package com.talletro.icam.view.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.ChipsItem;
import com.talletro.icam.ui.activity.login.RegisterActivity;
import com.talletro.icam.utils.AccessTokenKeeper;
import com.talletro.icam.utils.Authcode;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.lan.LanDeviceActivity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.setting.TestSettingActivity;
import com.talletro.icam.view.widget.CustomCountryDialog;
import com.talletro.icam.view.widget.CustomForgetDialog;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * LoginActivity类的介绍:<br>
 * 包含账户密码登录方式,微博和qq第三方登录<br>
 *
 */
public class LoginActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener, View.OnClickListener, CustomCountryDialog.OnSelectListener, TextWatcher {

    Button btn_login; // 提交登录
    CheckBox ck_remPass; // 记住密码
    CheckBox cb_pwd_show; // 显示密码
    CheckBox ck_autoLogin; // 自动登录
    private EditText et_server_name;
    private TextView tv_server_name;
    AutoCompleteTextView et_accountnum; // 用户名
    EditText et_password; // 密码
    TextView tv_info; // 信息
    LinearLayout ll_login; // 登录父视图
    TextView tv_aera_code;

    ImageView image_country;// 国家选项
    ImageView logo_more_icon;

    /**
     * Set only by onSelect from the chosen ChipsItem; stays null until a country is picked.
     */
    private String country_dist;// 国家的英文代码
    InputMethodManager imm;
    SharedPreferences sp; // sp配置文件
    SharedPreferences spUsers; // sp用户输入历史记录
    List<String> userAccounts; // 账号下拉列表 (之前登陆记录)
    HashSet<String> userSet; // 用户登陆成功的历史记录
    /**
     * Starts true so that destroying this screen while leaving the app shows the home screen;
     * every path that opens another screen of the app sets it to false first.
     */
    private boolean isExitApp = true;// 是否退出整个应用程序
    private boolean isInited = false;
    /**
     * Kept up to date by afterTextChanged; when true, login and DataReturn put aeraCode in front
     * of the typed number.
     */
    private boolean isPhoneNumber = false;// 是否是电话号码登陆
    private boolean isCancleTextChange = false;
    /**
     * Stays empty until a country is chosen, so a phone number typed without choosing a country is
     * sent with no prefix.
     */
    private String aeraCode = "";// 区号
    private CheckBox cb_test, cb_formal, cb_switch_sever;
    private Context context;
    private ArrayAdapter<String> arrayAdapter;

    /**
     * Request code for RegisterActivity; onActivityResult only reads the returned account when
     * both this code and RESULT_OK match.
     */
    public static final int LOGIN_REQ = 11; // 登陆请求码

    private Tencent mTencent; // 提供SSO实现
    private String qq_imgurl, qq_nickname; // 腾讯信息
    private UserInfo mInfo;
    /**
     * Static, so it is shared by every instance of this screen and is replaced each time initViews
     * runs.
     */
    public static QQAuth mQQAuth; // 腾讯的实例变量

    private String serverPath;
    private ProgressDialog progressDialog;
    Oauth2AccessToken weiboAccessToken;
    private LoginButton mLoginBtnDefault;
    private AuthInfo mAuthInfo;
    private UsersAPI mUsersAPI;// 微博信息
    private AuthListener mLoginListener = new AuthListener();
    private LogOutRequestListener mLogoutListener = new LogOutRequestListener();

    @Override
    public void onClick(View v) {
        // Only the country flag is handled here; the other buttons are wired through layout
        // handlers or their own listeners.
        if (v.getId() == R.id.image_country) {
            // Two parallel resources are walked by the same index i: the country string list and
            // the flag drawable array.
            String[] countries = getResources().getStringArray(R.array.country_code_list_forget);
            TypedArray flags = getResources().obtainTypedArray(R.array.flags);
            final List<ChipsItem> arrCountry = new ArrayList<ChipsItem>();
            for (int i = 0; i < countries.length; i++) {
                int img = -1;
                try {
                    // If the flag lookup fails, img keeps -1 and the item is still added.
                    img = flags.getResourceId(i, -1);
                } catch (Exception e) {
                }
                // The name is the text before the first '*', the code is the text after the first
                // '+' (up to a later '+', if any), and the country code is the third '*'-separated
                // field; an entry with no '+' or fewer than three '*' fields throws
                // ArrayIndexOutOfBoundsException.
                String country = countries[i].split("\\*")[0];
                String code = countries[i].split("\\+")[1];
                String country_code = countries[i].split("\\*")[2];
                arrCountry.add(new ChipsItem(country, img, code, country_code));
            }
            // The TypedArray is released once every flag id has been read, and before the dialog
            // is shown.
            flags.recycle();
            CustomCountryDialog dialog = new CustomCountryDialog.Builder(this).setChipsItem(arrCountry)
                    .setListener(this).create();
            dialog.show();
        }
    }

    @Override
    public void onSelect(ChipsItem chipsItem) {
        image_country.setImageResource(chipsItem.getImageid());
        tv_aera_code.setText(chipsItem.getTitle());
        // Code "86" is stored without a plus, while any other code gets one, for example "1"
        // becomes "+1"; login then joins aeraCode directly to the number, so "+1" and "12345" give
        // "+112345".
        if (chipsItem.getCode().equals("86")) {
            aeraCode = chipsItem.getCode();
        } else {
            aeraCode = "+" + chipsItem.getCode();
        }
        country_dist = chipsItem.getCountry_code();
        Log.d("PML", "tv_aera_code==" + chipsItem.getCode());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The four checks run in order and a later match overrides an earlier one. "abc" hides the
        // flag; "12345" matches the whole-string digit pattern and shows it; "a@b" and "" hide it.
        // Input such as "123-45" matches none of them, so the previous isPhoneNumber value and
        // flag visibility stay.
        Pattern letterPattern = Pattern.compile("[a-zA-Z]");
        Matcher letterMatcher = letterPattern.matcher(s.toString());

        Pattern digitsPattern = Pattern.compile("[0-9]+");
        Matcher digitsMatcher = digitsPattern.matcher(s.toString());
        if (letterMatcher.find()) {
            image_country.setVisibility(View.GONE);
            isPhoneNumber = false;
        }
        if (digitsMatcher.matches()) {
            image_country.setVisibility(View.VISIBLE);
            isPhoneNumber = true;
        }
        if (s.toString().indexOf("@") != -1) {
            image_country.setVisibility(View.GONE);
            isPhoneNumber = false;
        }

        if (s.toString().equals("")) {
            image_country.setVisibility(View.GONE);
            isPhoneNumber = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both SDKs get every result first, whatever the request code, so their pending auth
        // callbacks can finish.
        mLoginBtnDefault.onActivityResult(requestCode, resultCode, data);

        mTencent.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQ && resultCode == Activity.RESULT_OK) {
            // The extra key "accuontName" is spelled the same as the preferences key; the new
            // account fills the field and focus moves to the password.
            String accountName = data.getStringExtra("accuontName");
            et_accountnum.setText(accountName);
            et_password.requestFocus();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // JPush is stopped while the user is logged out; DataReturn resumes it after a successful
        // login.
        ICamGlobal.APPFLAG++;
        JPushInterface.stopPush(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // This order matters: initViews needs nothing from sp, but initOptions reads sp and fills
        // the views, which must already exist and have their listeners attached.
        initData();
        initViews();
        initListeners();
        initOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInited = true;
    }

    private void initData() {
        sp = getSharedPreferences("spConfig", MODE_PRIVATE);
        spUsers = getSharedPreferences("spUsers", MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless another screen of the app was opened, leaving this screen launches the home
        // screen with a new-task flag, so the app appears to exit.
        if (isExitApp) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Restores the last account. The password is restored only when isRemPass is true and
     * isLoginOut is false; with both defaults nothing is restored on first run. It is decrypted
     * with the same key that DataReturn used to encrypt it.
     */
    private void initOptions() {

        // 恢复用户登陆账号
        et_accountnum.setText(sp.getString("accuontName", ""));

        // 已记住密码且未退出登录时恢复密码
        if (sp.getBoolean("isRemPass", false)) {
            if (!sp.getBoolean("isLoginOut", true)) {
                String pwdString = sp.getString("password", "");// 从本地xml中获取
                et_password.setText(Utils.decrypt(pwdString, "PASSWORD_KEY_PLACEHOLDER"));// 解密并恢复到用户密码输入框
            }
        }
        ck_remPass.setChecked(sp.getBoolean("isRemPass", true));

        // 输入法在此处显示
        if ("".equals(et_accountnum.getText().toString().trim())) {
            et_accountnum.requestFocus();
        } else {
            et_password.requestFocus();
        }

        // A one-shot message handled on the main thread about 100 ms later removes the right-hand
        // clear icon from the password field if it is still empty after the values above were
        // restored.
        new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (et_password.getText().toString().trim().length() == 0) {
                    Drawable[] drawables = et_password.getCompoundDrawables();
                    et_password.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
                }
            }
        }.sendEmptyMessageDelayed(1, 100);

        // 未退出登录时直接登陆
        ck_remPass.setChecked(true);
        ck_autoLogin.setChecked(true);
        // Both boxes were just checked, so auto login depends only on isLoginOut; when the last
        // session did not log out, performClick runs the login button's click handler without any
        // user input.
        if (ck_autoLogin.isChecked()) {
            boolean isLoginOut = sp.getBoolean("isLoginOut", true);
            if (!isLoginOut) {
                btn_login.performClick();
            }
        }
    }

    private void initViews() {
        cb_formal = (CheckBox) findViewById(R.id.cb_formal);
        cb_test = (CheckBox) findViewById(R.id.cb_test);
        tv_aera_code = (TextView) findViewById(R.id.tv_aera_code);
        logo_more_icon = (ImageView) findViewById(R.id.logo_more_icon);

        image_country = (ImageView) findViewById(R.id.image_country);
        // The flag stays hidden until afterTextChanged sees an all-digit account.
        image_country.setVisibility(View.GONE);
        et_accountnum = (AutoCompleteTextView) findViewById(R.id.account_num);
        et_accountnum.setDropDownHeight(getResources().getDimensionPixelSize(R.dimen.v2_request_view_height));
        et_accountnum.setDropDownVerticalOffset(et_accountnum.getHeight());
        et_accountnum.setDropDownBackgroundResource(R.color.transparent);

        et_password = (EditText) findViewById(R.id.password);
        // Both fields use their right compound drawable as a clear button; see enableEditTextDel.
        enableEditTextDel(et_password);
        enableEditTextDel(et_accountnum);

        ck_remPass = (CheckBox) findViewById(R.id.ck_remPass);
        ck_autoLogin = (CheckBox) findViewById(R.id.ck_autoLogin);

        cb_pwd_show = (CheckBox) findViewById(R.id.cb_pwd_show);

        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setVisibility(View.GONE);

        btn_login = (Button) findViewById(R.id.btn_login);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mLoginBtnDefault = (LoginButton) findViewById(R.id.login_button_sina);
        mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY_PLACEHOLDER", "https://api.weibo.com/oauth2/default.html", "");
        mLoginBtnDefault.setWeiboAuthInfo(mAuthInfo, mLoginListener);

        Button button_qq = (Button) findViewById(R.id.login_button_qq);

        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry(); // 国家
        // When the locale's country does not end with "CN", both the Weibo and the QQ buttons are
        // hidden.
        if (country.endsWith("CN")) {
        } else {
            mLoginBtnDefault.setVisibility(View.GONE);
            button_qq.setVisibility(View.GONE);
        }

        // QQ登陆
        mQQAuth = QQAuth.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext());
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext());

        // 非sdk提供的图标，用这个方法实现图标添加登陆动作
        button_qq.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // With no valid QQ session, a full SDK login runs: on completion user info is
                // fetched and UserInfoUIListener sends the third-party login. With a valid session
                // the saved token is reused, together with the nickname and avatar that sp kept
                // from an earlier QQ login.
                if (!mQQAuth.isSessionValid()) {

                    IUiListener listener = new LoginUiListener() {
                        @Override
                        protected void doComplete(JSONObject values) {
                            Utils.sysoInfo("QQ登陆成功");
                            mInfo = new UserInfo(LoginActivity.this, mQQAuth.getQQToken());
                            mInfo.getUserInfo(new UserInfoUIListener(LoginActivity.this, "get_simple_userinfo"));
                        }
                    };

                    mTencent.login(LoginActivity.this, "all", listener);

                } else {
                    Utils.sysoInfo("QQ第三方登陆有效期内，直接登录");
                    Utils.sysoInfo("腾讯expires-->" + mQQAuth.getQQToken().getExpireTimeInSecond());
                    // The timestamp is in whole seconds: milliseconds are integer-divided by 1000,
                    // so 12345 ms gives "12".
                    sendRequest(
                            RouteApiType.V3_LOGIN_THIRD,
                            RouteLibraryParams.V3LoginThird(mQQAuth.getQQToken().getOpenId(), mQQAuth.getQQToken()
                                    .getAccessToken(), sp.getString("qq_nickname", ""), sp.getString("qq_imgurl", ""),
                                    "tencent", (new Date().getTime()) / 1000 + ""), true);

                }

            }
        });

        // 展示输入账号历史记录
        userAccounts = new ArrayList<String>();
        // The stored set is copied into the adapter's list; the set itself is kept so that
        // DataReturn can add new accounts and write it back.
        userSet = (HashSet) spUsers.getStringSet("login_users", new HashSet<String>());
        Utils.sysoInfo("初始化时,sp中的userSet:" + userSet);
        for (String s : userSet) {
            userAccounts.add(s);
        }
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_simple_textview, userAccounts);
        et_accountnum.setAdapter(arrayAdapter);
        cb_switch_sever = (CheckBox) findViewById(R.id.cb_switch_sever);
        tv_server_name = (TextView) findViewById(R.id.tv_server_name);
        et_server_name = (EditText) findViewById(R.id.et_server_name);
    }

    /**
     * Turns the right-hand compound drawable into a clear button and shows it only while the field
     * has text; fields without that drawable get no listeners at all.
     */
    public void enableEditTextDel(final TextView et) {
        final Drawable[] drawables = et.getCompoundDrawables();
        final Drawable delDrawable = drawables[2];
        if (delDrawable != null) {
            et.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit band is the icon's width just inside the right padding. For
                        // example, width 600, paddingRight 20 and icon 40 give left 540 and right
                        // 580, so a tap at x=560 clears the field and 590 does not.
                        int left = et.getWidth() - et.getPaddingRight() - delDrawable.getIntrinsicWidth(); // 删除按钮距离左边的宽度
                        int right = et.getWidth() - et.getPaddingRight(); // 删除按钮距离右边的宽度
                        int clickX = (int) event.getX(); // 用户在输入框点击的位置
                        if (clickX > left && clickX < right) { // 进行范围判断,看删除按钮是否被点击
                            et.setText("");
                            et.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
                        }
                        if (isInited) {
                        }
                    }
                    // Returns false so the touch is not consumed and the field still moves the
                    // cursor and takes focus as usual.
                    return false;
                }
            });

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the icon while any text is present and removes it when the field is
                    // empty, whether the text was typed, restored or cleared.
                    if (s.length() > 0) {
                        et.setCompoundDrawables(drawables[0], drawables[1], delDrawable, drawables[3]);
                    } else {
                        et.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
                    }
                }
            });
        }
    }

    /**
     * Every listener points at this screen; the account field is also watched as text so that
     * afterTextChanged can decide isPhoneNumber.
     */
    private void initListeners() {
        cb_formal.setOnCheckedChangeListener(this);
        cb_test.setOnCheckedChangeListener(this);
        ck_autoLogin.setOnCheckedChangeListener(this);
        ck_remPass.setOnCheckedChangeListener(this);
        cb_pwd_show.setOnCheckedChangeListener(this);
        et_password.setOnFocusChangeListener(this);
        et_accountnum.setOnFocusChangeListener(this);
        et_accountnum.addTextChangedListener(this);
        image_country.setOnClickListener(this);
        cb_switch_sever.setOnCheckedChangeListener(this);
    }

    // 登录
    public void login(View view) {
        // Leading zeros are removed, so "0012345" becomes "12345"; an account of only zeros
        // becomes empty and gets the missing-account message.
        String account = et_accountnum.getText().toString().trim().replaceAll("^(0+)", "");
        String password = et_password.getText().toString().trim();
        // Two special account strings open other screens instead of logging in; they are checked
        // before any validation, and the field is cleared first.
        if (!TextUtils.isEmpty(account) && account.equalsIgnoreCase("*#test0930#")) {
            et_accountnum.setText("");
            startActivity(new Intent(this, TestSettingActivity.class));
            return;
        } else if (!TextUtils.isEmpty(account) && account.equalsIgnoreCase("*#lan6688#")) {
            et_accountnum.setText("");
            isExitApp = false;
            startActivity(new Intent(this, LanDeviceActivity.class));
            return;
        }
        if (TextUtils.isEmpty(account)) {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.config_please_input_account);
            return;
        } else if (!TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.config_please_input_password);
            return;
        } else if (account.toLowerCase(Locale.ENGLISH).startsWith("sr-")
                || account.toLowerCase(Locale.ENGLISH).startsWith("50294d")
                || account.toLowerCase(Locale.ENGLISH).startsWith("50284d")) {
            CustomToast.show(this, R.string.login_with_v5);
            return;
        } else {
            // A phone number is sent with aeraCode in front; any other account is sent as typed,
            // minus leading zeros.
            if (isPhoneNumber) {
                sendRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login(aeraCode + account, password, false),
                        true);
            } else {
                sendRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login(account, password, false), true);
            }
        }
        // This is reached only after a request was sent; the early returns above leave the button
        // enabled. The button stays disabled until progressDialogDissmissed or DataReturn enables
        // it again.
        SharedPreferences.Editor vEditor = sp.edit();
        vEditor.putBoolean("isAutoLogin", false);
        vEditor.commit();
        Utils.hideKeyboard(this);
        btn_login.setEnabled(false);
    }

    public void v5login(View v) {
        isExitApp = false;
        startActivity(new Intent(this, LoginV5Activity.class));
    }

    @Override
    protected void progressDialogDissmissed() {
        // Enables the login button again when the progress dialog goes away, so another attempt is
        // possible.
        super.progressDialogDissmissed();
        btn_login.setEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 打开注册页面
     */
    public void newer_reg(View v) {
        // Opened for a result so that onActivityResult can fill the newly registered account.
        isExitApp = false;
        startActivityForResult(new Intent(this, RegisterActivity.class), LOGIN_REQ);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    // 打开忘记密码的页面
    public void forget_pwd(View v) {
        // Index 0 opens the phone reset screen and index 1 opens the mail reset screen, following
        // the order of the forgetPwd_way items; any other index does nothing.
        String[] array = getResources().getStringArray(R.array.forgetPwd_way);
        CustomForgetDialog dialog = new CustomForgetDialog.Builder(this)
                .setTitle(getResources().getString(R.string.common_select_forget_way)).setItems(array)
                .setListener(new CustomForgetDialog.OnSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        if (which == 0) {
                            Intent intent = new Intent(LoginActivity.this, ForgetPhoneActivity.class);
                            startActivity(intent);
                        } else if (which == 1) {
                            Intent intent = new Intent(LoginActivity.this, ForgetMailActivity.class);
                            startActivity(intent);
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    protected void DataReturn(boolean isSuccess, RouteApiType type, String result) {

        if (isSuccess) {

            if (type == RouteApiType.V3_LOGIN) {// 账户密码登陆

                SharedPreferences.Editor vEditor = sp.edit();
                String accuontName;
                if (isPhoneNumber) {
                    // The saved name is built the same way login built the request, so a phone
                    // login stores aeraCode plus the number, for example "+1" and "12345" give
                    // "+112345", and initOptions shows that next time.
                    accuontName = aeraCode + et_accountnum.getText().toString().trim().replaceAll("^(0+)", "");
                } else {
                    accuontName = et_accountnum.getText().toString().trim();
                }
                vEditor.putString("accuontName", accuontName);

                // Accounts starting with "sr-" are kept out of the drop-down history.
                if (!accuontName.toLowerCase(Locale.ENGLISH).startsWith("sr-")) {
                    userSet.add(accuontName);
                    // The file is cleared and the whole set is written back, so spUsers holds only
                    // this one key.
                    spUsers.edit().clear().putStringSet("login_users", userSet).commit();
                    Utils.sysoInfo("登陆成功,保存到sp中的userSet:" + userSet);
                }

                // 用于判断是否记住密码
                // 记住密码的时候，保存加密的密码
                if (ck_remPass.isChecked()) {
                    vEditor.putBoolean("isRemPass", true);
                    String vPwdString = et_password.getText().toString().trim();
                    vEditor.putString("password", Utils.encrypt(vPwdString, "PASSWORD_KEY_PLACEHOLDER"));
                } else {
                    vEditor.putBoolean("isRemPass", false);
                }
                // isLoginOut false is what lets initOptions restore the password and log in
                // automatically on the next launch.
                vEditor.putBoolean("isLoginOut", false);
                vEditor.commit();

                // The base handling runs after the preferences are committed and before userInfo
                // is read for the push alias.
                super.DataReturn(isSuccess, type, result);
                if (JPushInterface.isPushStopped(getApplicationContext())) {
                    JPushInterface.resumePush(getApplicationContext());
                }
                JPushInterface.setAlias(getApplicationContext(), userInfo.getSuid(), null);

                ICamGlobal.isPureLanModel = false;
                startActivity(new Intent(this, MainActivity.class));
                isExitApp = false;
                // isExitApp is cleared before finish so that onDestroy does not send the user to
                // the home screen; the code after finish still runs, because finish only schedules
                // the destroy.
                finish();

                // 将sp中手势登陆的标记置为false
                String uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
                ICamGlobal.getInstance().getUserinfo().getSuid();
                boolean auto_clear = sp.getBoolean(uuid + "_gesture_auto_clear", false);
                if (!TextUtils.isEmpty(uuid) && auto_clear) {
                    vEditor.putBoolean(uuid + "_gesture_auto_clear", false);
                    vEditor.commit();
                }

            } else if (type == RouteApiType.V3_LOGIN_THIRD) {// 第三方登陆
                // The fully qualified name is needed because the Tencent UserInfo class is
                // imported under the same simple name.
                com.talletro.icam.model.UserInfo userInfo = Utils.parseBean(com.talletro.icam.model.UserInfo.class,
                        result);

                SharedPreferences.Editor vEditor = sp.edit();
                vEditor.putBoolean("is_third_login", true);
                vEditor.putString("accuontName", userInfo.getUsername());
                if (ck_remPass.isChecked()) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The "shash" value is decoded with the suid as key and then stored
                        // encrypted, like a normal password. If "shash" is missing, the
                        // JSONException skips both isRemPass and password, but the other edits are
                        // still committed.
                        String shash = jsonObject.getString("shash");
                        vEditor.putBoolean("isRemPass", true);
                        Authcode.Decode(userInfo.getPassword(), userInfo.getSuid());
                        Utils.sysoInfo("userInfo.getSuid()-->" + userInfo.getSuid());
                        String pass = Authcode.Decode(shash, userInfo.getSuid());
                        vEditor.putString("password", Utils.encrypt(pass, "PASSWORD_KEY_PLACEHOLDER"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    vEditor.putBoolean("isRemPass", false);
                }
                vEditor.putBoolean("isLoginOut", false);
                vEditor.commit();

                super.DataReturn(isSuccess, type, result);
                // Unlike the password path, push is resumed without first checking whether it was
                // stopped.
                JPushInterface.resumePush(getApplicationContext());
                JPushInterface.setAlias(getApplicationContext(), userInfo.getSuid(), null);
                ICamGlobal.isPureLanModel = false;
                startActivity(new Intent(this, MainActivity.class));
                isExitApp = false;
                finish();
            } else if (type == RouteApiType.V3_SERVER) {

                // Reads the "server" field, shows it and passes it to the route library; if the
                // reply is not JSON, the app meta-data value apiServerhttpPath is read and only
                // logged.
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    serverPath = jsonObj.optString("server");
                    tv_server_name.setText("当前域名：" + serverPath);
                    CustomToast.show(this, serverPath);
                    ICamGlobal.getInstance().setServerPathToLib(serverPath);

                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        ApplicationInfo appInfo = getApplication().getPackageManager()
                                .getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA);
                        String apiHttpPath = appInfo.metaData.getString("apiServerhttpPath");
                        Utils.sysoInfo("####apiHttpPath-->" + apiHttpPath);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            } else {
                super.DataReturn(isSuccess, type, result);
                btn_login.setEnabled(true);
            }

        } else {
            btn_login.setEnabled(true);
            super.DataReturn(isSuccess, type, result);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.ck_autoLogin:
            if (isChecked) {
                if (!ck_remPass.isChecked()) {
                    ck_remPass.setChecked(true);
                }
            }
            break;

        case R.id.ck_remPass:
            if (!isChecked) {
                if (ck_autoLogin.isChecked()) {
                    ck_autoLogin.setChecked(false);
                }
            }
            break;
        // A typed server name is applied at once, persisted as isSwitchServer and serverPath, and
        // checked with a V3_SERVER request whose reply DataReturn handles; an empty name shows a
        // toast and unchecks the box, which calls this method again with false and does nothing.
        case R.id.cb_switch_sever:// 指定后台域名
            if (isChecked) {
                String serverName = et_server_name.getText().toString();
                if (!TextUtils.isEmpty(serverName)) {
                    ICamGlobal.getInstance().setServerPathToLib(serverName);
                    sp.edit().putBoolean("isSwitchServer", true).commit();
                    sp.edit().putString("serverPath", serverName).commit();
                    sendRequest(RouteApiType.V3_SERVER, RouteLibraryParams.V3Server(), false);

                } else if (TextUtils.isEmpty(serverName)) {
                    CustomToast.show(context, "请先填写服务器域名!");
                    cb_switch_sever.setChecked(false);
                }
            }
            break;
        default:
            break;
        }

        // Switching the input type moves the cursor to the start, so the selection is put back at
        // the end of the password.
        if (buttonView.getId() == R.id.cb_pwd_show) {
            if (isChecked) {
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_VARIATION_NORMAL);
            } else {
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            CharSequence charsequence = et_password.getText();

            if (charsequence instanceof Spannable) {
                Spannable spanText = (Spannable) charsequence;
                Selection.setSelection(spanText, charsequence.length());
            }
        }
        // The two server boxes exclude each other: checking one unchecks the other, which calls
        // this method again with false and changes nothing.
        if (buttonView.getId() == R.id.cb_formal) {
            if (isChecked) {
                cb_test.setChecked(false);
                ICamGlobal.getInstance().setServerPathToLib("test.server.example");
                sp.edit().putBoolean("isSwitchServer", true).commit();
                sp.edit().putString("serverPath", "test.server.example").commit();
                sendRequest(RouteApiType.V3_SERVER, RouteLibraryParams.V3Server(), false);
            }
        }
        // 切换到测试服务器
        else if (buttonView.getId() == R.id.cb_test) {
            if (isChecked) {
                cb_formal.setChecked(false);
                ICamGlobal.getInstance().setServerPathToLib("test.server.example");
                sp.edit().putBoolean("isSwitchServer", true).commit();
                sp.edit().putString("serverPath", "test.server.example").commit();
                sendRequest(RouteApiType.V3_SERVER, RouteLibraryParams.V3Server(), false);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.getId();
    }

    /**
     * Turns the SDK's untyped response into a JSONObject and passes it to doComplete, which the
     * caller overrides; errors are only logged and cancel is ignored.
     */
    private class LoginUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            Log.d("QQ", "登录失败；UiError:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Moves QQ user-info callbacks onto mHandler, which is bound to the looper of the thread that
     * creates the listener, here the main thread, because it is built inside a click callback.
     * After cancel(), all later callbacks are dropped.
     */
    private class UserInfoUIListener implements IUiListener {

        private static final int ON_COMPLETE = 0;
        private static final int ON_ERROR = 1;
        private static final int ON_CANCEL = 2;

        private Context mContext;
        private String mScope;
        private boolean mIsCanceled;

        public UserInfoUIListener(Context context) {
            this.mContext = context;
        }

        public UserInfoUIListener(Context context, String scope) {
            this.mContext = context;
            this.mScope = scope;
        }

        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case ON_COMPLETE:
                    JSONObject response = (JSONObject) msg.obj;
                    Utils.sysoInfo(response.toString());
                    // The nickname and the "figureurl_qq_1" avatar are saved so that a later login
                    // with a still-valid token can send them without fetching user info again.
                    qq_nickname = response.optString("nickname");
                    qq_imgurl = response.optString("figureurl_qq_1");
                    sp.edit().putString("qq_nickname", qq_nickname).putString("qq_imgurl", qq_imgurl).commit();
                    // The third-party login is sent only when both the QQ auth instance and the
                    // UserInfo request are set; errors and cancels only end the message handling.
                    if (mQQAuth != null) {
                        if (mInfo != null) {
                            sendRequest(
                                    RouteApiType.V3_LOGIN_THIRD,
                                    RouteLibraryParams.V3LoginThird(mQQAuth.getQQToken().getOpenId(), mQQAuth
                                            .getQQToken().getAccessToken(), qq_nickname, qq_imgurl, "tencent",
                                            (new Date().getTime()) / 1000 + ""), true);
                        }
                    }
                    break;
                case ON_ERROR:
                    UiError error = (UiError) msg.obj;
                    break;
                case ON_CANCEL:
                    break;
                default:
                    break;
                }

            }
        };

        public void cancel() {
            mIsCanceled = true;
        }

        @Override
        public void onComplete(Object response) {
            if (mIsCanceled) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = ON_COMPLETE;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(UiError e) {
            if (mIsCanceled) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = ON_ERROR;
            msg.obj = e;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            if (mIsCanceled) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = ON_CANCEL;
            mHandler.sendMessage(msg);
        }

        public Context getmContext() {
            return mContext;
        }

        public void setmContext(Context mContext) {
            this.mContext = mContext;
        }
    }

    /**
     * Weibo login callbacks: a valid token is saved through AccessTokenKeeper, then the user's
     * profile is requested, and mUserInfoListener sends the third-party login.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Utils.sysoInfo("weibo onComplete");
            weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboAccessToken != null && weiboAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), weiboAccessToken);
                mUsersAPI = new UsersAPI(LoginActivity.this, "WEIBO_APP_KEY_PLACEHOLDER", weiboAccessToken);
                // The uid string must be numeric; parseLong throws NumberFormatException
                // otherwise.
                long uid = Long.parseLong(weiboAccessToken.getUid());
                mUsersAPI.show(uid, mUserInfoListener);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            CustomToast.show(LoginActivity.this, e.getMessage());
        }

        @Override
        public void onCancel() {
            CustomToast.show(LoginActivity.this, R.string.login_cancel_authorization);
        }
    }

    /**
     * Parses the profile, saves the nickname and avatar in sp, and sends the third-party login
     * with "weibo" as the source; if the profile cannot be parsed, the raw response is shown as a
     * toast, and an empty response does nothing.
     */
    private RequestListener mUserInfoListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            Utils.sysoInfo("weibo userinfo onComplete");
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User weiboUser = User.parse(response);
                if (weiboUser != null) {
                    if (weiboAccessToken != null && weiboUser != null) {
                        sp.edit().putString("weibo_nickname", weiboUser.screen_name)
                                .putString("weibo_imgurl", weiboUser.profile_image_url).commit();

                        sendRequest(
                                RouteApiType.V3_LOGIN_THIRD,
                                RouteLibraryParams.V3LoginThird(weiboAccessToken.getUid(), weiboAccessToken.getToken(),
                                        weiboUser.screen_name, weiboUser.profile_image_url, "weibo", (new Date()
                                                .getTime()) / 1000 + ""), true);
                    }
                } else {
                    CustomToast.show(LoginActivity.this, response);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed as a Weibo ErrorInfo, and its text is shown.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            CustomToast.show(LoginActivity.this, info.toString());
        }
    };

    /**
     * Handles the reply to a Weibo logout request: only a JSON reply whose "result" equals "true"
     * in any case clears the stored token and shows the logout toast; anything else, including bad
     * JSON, changes nothing.
     */
    private class LogOutRequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");
                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(LoginActivity.this);
                        CustomToast.show(LoginActivity.this, R.string.login_out);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

}
