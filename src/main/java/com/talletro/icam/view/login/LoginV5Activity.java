/*
 * Login screen that takes a 12-character gateway ID and a password, signs in through the route
 * library, and lists gateways found on the local network. onCreate wires views and listeners,
 * loads preferences and starts SearchGateway, whose background search fills gateWaysList before
 * onPostExecute binds it to the list. Tapping a row copies that ID into the username field. The
 * scan icon inside the username field opens the barcode capture screen, and onActivityResult keeps
 * the last 12 characters of the result. A login click sends V3_LOGIN, and DataReturn stores the
 * account and an encrypted hashed password before opening MainActivity.
 */
package com.talletro.icam.view.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.barcode.decode.CaptureActivity;
import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.lan.LanDeviceActivity;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LoginV5Activity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btn_login;
    private EditText et_username, et_pwd;
    private MessageDigest md5;
    private ListView lv_gateway;
    /**
     * Gateway IDs found by SearchGateway, kept without duplicates; the worker thread fills it, and
     * it reaches the adapter only in onPostExecute, after the search has finished.
     */
    List<String> gateWaysList = new ArrayList<String>();
    SharedPreferences sp, spUsers;
    HashSet<String> userSet;

    /**
     * Request code sent both as an Intent extra and to startActivityForResult, and matched again
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN_V5 = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: listeners need the views found by initViews, and initData starts the
        // search whose result is bound to lv_gateway.
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        lv_gateway = (ListView) findViewById(R.id.lv_gateway);
    }

    private void initListeners() {
        enableScanIcon(et_username);
        btn_login.setOnClickListener(this);
        lv_gateway.setOnItemClickListener(this);
    }

    private void initData() {
        sp = getSharedPreferences("spConfig", Context.MODE_PRIVATE);
        spUsers = getSharedPreferences("spUsers", Context.MODE_PRIVATE);
        // Falls back to an empty set when the login_users key has never been written.
        userSet = (HashSet<String>) spUsers.getStringSet("login_users", new HashSet<String>());
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Starts the LAN gateway search off the UI thread; the results appear in lv_gateway when
        // it completes.
        new SearchGateway().execute();
    }

    /***
     * 扫描二维码
     */
    public void enableScanIcon(final EditText et) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; without one the field gets
        // no touch handler, so scanning is unavailable.
        final Drawable scanDrawable = et.getCompoundDrawables()[2];
        if (scanDrawable == null) {
            return;
        }
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit area is the drawable's intrinsic width, ending at the right padding:
                    // with width 600, padding 20 and a 48-wide icon, a release at an x strictly
                    // between 532 and 580 opens the scanner.
                    int left = et.getWidth() - et.getPaddingRight() - scanDrawable.getIntrinsicWidth();
                    int right = et.getWidth() - et.getPaddingRight();
                    int clickX = (int) event.getX();
                    if (clickX > left && clickX < right) {
                        startActivityForResult(new Intent(LoginV5Activity.this, CaptureActivity.class).putExtra("requestCode", REQUEST_CODE_SCAN_V5),
                                REQUEST_CODE_SCAN_V5);
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });
    }

    protected void setViewContent() {
        this.setContentView(R.layout.activity_login_v5);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = null;
        switch (requestCode) {
            // 扫描成功返回
            case REQUEST_CODE_SCAN_V5:
                if (RESULT_OK == resultCode) {
                    result = data.getExtras().getString("scan_result").toLowerCase(Locale.ENGLISH);
                    // Results shorter than 12 characters are rejected; longer ones keep only their
                    // last 12, so a 20-character code yields characters 8 to 19, shown in upper
                    // case with the cursor at the end.
                    if (result.length() < 12) {
                        CustomToast.show(this, R.string.login_input_getway_id);
                    } else {
                        int len = result.length();
                        result = result.substring(len - 12, len);
                        et_username.setText(result.toUpperCase(Locale.ENGLISH));
                        et_username.setSelection(result.length());
                    }
                }
                break;
        }
    }

    protected String getActivityTitle() {
        return getResources().getString(R.string.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The ID is trimmed and lower-cased before validation, so the length check and the
                // "sr-" account name both use the lower-case form.
                String userName = et_username.getText().toString().trim().toLowerCase(Locale.ENGLISH);
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Utils.shake(LoginV5Activity.this, et_username);
                } else if (TextUtils.isEmpty(pwd)) {
                    Utils.shake(LoginV5Activity.this, et_pwd);
                } else if (userName.equalsIgnoreCase("TalletroLan") && pwd.equalsIgnoreCase("TalletroLan")) {
                    startActivity(new Intent(LoginV5Activity.this, LanDeviceActivity.class));
                } else if (userName.length() != 12) {
                    CustomToast.show(this, R.string.login_input_getway_id);
                } else {
                    try {
                        // The password sent is the first 16 characters of its lower-case MD5 hex
                        // digest; if hashing throws, the trimmed text goes out unchanged.
                        pwd = MD5.hexDigest(pwd).toLowerCase(Locale.ENGLISH).substring(0, 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The response arrives asynchronously in DataReturn with apiType V3_LOGIN.
                    sendRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("sr-" + userName, pwd, false), false);
                    // 隐藏输入法
                    Utils.hideKeyboard(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void DataReturn(boolean success, RouteApiType apiType, String json) {
        super.DataReturn(success, apiType, json);
        if (success) {
            switch (apiType) {
                case V3_LOGIN:
                    // 保存SharedPreferences
                    SharedPreferences.Editor editor = sp.edit();
                    // Rebuilds the same "sr-" account name as onClick from the current field text.
                    String accountName = "sr-" + et_username.getText().toString().trim().toLowerCase(Locale.ENGLISH);
                    editor.putString("accuontName", accountName);
                    editor.putBoolean("isRemPass", true);
                    editor.putBoolean("isAutoLogin", false);
                    editor.putBoolean("isLoginOut", false);
                    String password = et_pwd.getText().toString().trim();
                    //MD5 加密
                    try {
                        // Repeats the 16-character hash from onClick; the result is then passed
                        // through Utils.encrypt before it is stored.
                        password = MD5.hexDigest(password).toLowerCase(Locale.ENGLISH).substring(0, 16);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 加密
                    editor.putString("password", Utils.encrypt(password, "PASSWORD_KEY_PLACEHOLDER"));
                    // commit writes synchronously, so the preferences are saved before
                    // MainActivity starts.
                    editor.commit();
                    //开启极光推送
                    JPushInterface.resumePush(getApplicationContext());
                    // userInfo comes from the base class; its suid becomes the push alias for this
                    // device.
                    JPushInterface.setAlias(getApplicationContext(), userInfo.getSuid(), null);
                    // NEW_TASK together with CLEAR_TASK removes this login screen and everything
                    // below it from the back stack.
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        } else {
            switch (apiType) {
                case V3_LOGIN:
                    // Only a failure whose response contains this marker text shows the hint to
                    // log in with the client first; other failures add nothing here beyond what
                    // the base class does.
                    if (json.contains("\u65e0\u6cd5\u767b\u5f55")) { //无法登录
                        CustomToast.show(this, R.string.login_with_v5_client_first);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes gateWaysList directly, because the adapter was built from that same
        // list.
        et_username.setText(gateWaysList.get(position).toUpperCase(Locale.ENGLISH));
        et_username.setSelection(et_username.getText().toString().trim().length());
    }

    class SearchGateway extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // NetSDK.search runs on the worker thread; a null result leaves the list as it was.
            List<JSONObject> lanGateways = NetSDK.search();
            if (lanGateways != null) {
                for (JSONObject gw : lanGateways) {
                    GatewayInfo info = new GatewayInfo(gw);
                    // The contains check keeps one entry per ID when several replies report the
                    // same gateway.
                    if (!gateWaysList.contains(info.getGwID()))
                        gateWaysList.add(info.getGwID());
                }
            }
            Utils.sysoInfo("" + gateWaysList.toArray().length);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the adapter is created only once the list is complete.
            lv_gateway.setAdapter(new ArrayAdapter<String>(
                    LoginV5Activity.this,
                    R.layout.adapter_simple_item_textview, gateWaysList));
        }
    }


}
