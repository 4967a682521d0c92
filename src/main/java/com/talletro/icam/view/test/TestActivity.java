/*
 * Manual test screen for the route library. Each button sends one request through the inherited
 * sendRequest or opens another screen, and DataReturn stores values from successful responses. The
 * fields carry state between clicks: a successful user-check login fills auth, uuid and username,
 * which the device-flag and binding-authorization buttons then send. Before that login, those
 * buttons send an empty auth. Several buttons are wired to cases that contain only a break and do
 * nothing.
 */
package com.talletro.icam.view.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.utils.LibraryPhoneStateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseFragmentActivity implements View.OnClickListener {
    EditText phone, reg_password, binding_pwd, url_et;
    Button register, smscode, bt_editpassword, bt_authcodeEncode, bt_authcodeDecode, binging,
            bt_device_locale, bt_device_flag, route_request, bt_user_login, version, test_sips,
            bt_BindingAuthList, bt_BindingAuthRequests, bt_BindingAuthRequest, bt_BindingAuthAdd,
            bt_BindingAuthResponse_Accect, bt_BindingAuthResponse_Decline;
    /**
     * uuid is overwritten by register and login responses; seed is only read in the
     * BINDING_CHECKSEED message.
     */
    private String uuid = "123456", seed = "", bind_password_str = "123456",
            reg_password_str;
    /**
     * Set to 1 by the binging button; the BINDING_CHECKSEED branch reports only when it equals 2.
     */
    private int requestNum = 0;
    /**
     * Fixed device id sent by every binding-authorization request.
     */
    private String device_id = "cmic0120aca2134f658d";
    private String username = "tester";
    /**
     * Number that the add, accept and decline binding buttons copy into username before sending.
     */
    private String phone_auth = "13000000000";
    /**
     * Empty until a USER_CHECK_LOGIN response supplies it; every request that takes auth sends its
     * current value.
     */
    private String auth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_loading);
        initView();
        // Runs before any click can happen, so username starts empty rather than with its field
        // initializer.
        initData();
        setListener();
    }

    private void initView() {
        bt_authcodeDecode = (Button) findViewById(R.id.bt_authcodeDecode);
        bt_authcodeEncode = (Button) findViewById(R.id.bt_authcodeEncode);
        version = (Button) findViewById(R.id.version);
        smscode = (Button) findViewById(R.id.smscode);
        register = (Button) findViewById(R.id.register);
        route_request = (Button) findViewById(R.id.route_request);
        binging = (Button) findViewById(R.id.binging);
        test_sips = (Button) findViewById(R.id.test_sips);
        bt_user_login = (Button) findViewById(R.id.bt_user_login);
        bt_device_locale = (Button) findViewById(R.id.bt_device_locale);
        bt_device_flag = (Button) findViewById(R.id.bt_device_flag);
        bt_editpassword = (Button) findViewById(R.id.bt_editpassword);
        bt_BindingAuthList = (Button) findViewById(R.id.bt_BindingAuthList);
        bt_BindingAuthRequests = (Button) findViewById(R.id.bt_BindingAuthRequests);
        bt_BindingAuthRequest = (Button) findViewById(R.id.bt_BindingAuthRequest);
        bt_BindingAuthAdd = (Button) findViewById(R.id.bt_BindingAuthAdd);
        bt_BindingAuthResponse_Accect = (Button) findViewById(R.id.bt_BindingAuthResponse_Accect);
        bt_BindingAuthResponse_Decline = (Button) findViewById(R.id.bt_BindingAuthResponse_Decline);

        phone = (EditText) findViewById(R.id.phone);
        reg_password = (EditText) findViewById(R.id.reg_password);
        binding_pwd = (EditText) findViewById(R.id.binding_pwd);
        url_et = (EditText) findViewById(R.id.url_et);
    }

    private void initData() {
        username = "";
    }

    /**
     * Every listed button routes to onClick below, which dispatches on the view id.
     */
    private void setListener() {
        version.setOnClickListener(this);
        bt_authcodeDecode.setOnClickListener(this);
        bt_authcodeEncode.setOnClickListener(this);
        smscode.setOnClickListener(this);
        register.setOnClickListener(this);
        bt_editpassword.setOnClickListener(this);
        bt_user_login.setOnClickListener(this);
        bt_device_locale.setOnClickListener(this);
        bt_device_flag.setOnClickListener(this);
        route_request.setOnClickListener(this);
        binging.setOnClickListener(this);
        test_sips.setOnClickListener(this);

        bt_BindingAuthList.setOnClickListener(this);
        bt_BindingAuthRequests.setOnClickListener(this);
        bt_BindingAuthRequest.setOnClickListener(this);
        bt_BindingAuthAdd.setOnClickListener(this);
        bt_BindingAuthResponse_Accect.setOnClickListener(this);
        bt_BindingAuthResponse_Decline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version:
                // Version check for a fixed app name and version; the success branch ignores the
                // result.
                sendRequest(RouteApiType.VERSION_STABLE, RouteLibraryParams.VersionCheck(
                        "android_familycamera", "1"), false);
                break;
            case R.id.bt_authcodeEncode:
                break;
            case R.id.bt_authcodeDecode:
                // Decodes a fixed encoded string with a fixed password through the library and
                // prints the result to standard output.
                String strSeed =
                        "1utvjUj/IQHqJOXgm9N1nyCeTWwx3YrtKMT3ncv6Jm4y";
                String strPwd = "1234567890";
                strSeed = RouteLibraryParams.getDecodeString(strSeed, strPwd);
                System.out.println("StrSeed is:" + strSeed);
                break;
            case R.id.smscode:
                break;
            case R.id.register:
                break;
            case R.id.bt_user_login:
                // Trimmed input is sent as username and password; username takes the typed value
                // at once and is replaced by the server's value when the response succeeds.
                String login_username = phone.getText().toString().trim();
                String login_userpwd = reg_password.getText().toString().trim();
                sendRequest(RouteApiType.USER_CHECK_LOGIN, RouteLibraryParams
                        .UserCheckLogin(login_username, login_userpwd, true), false);
                username = login_username;
                break;
            case R.id.bt_device_locale:
                sendRequest(RouteApiType.DEVICE_LOCALE, RouteLibraryParams.DeviceLocale(), false);
                break;
            case R.id.bt_device_flag:
                String deviceid = "cmic0120aca2134f658d";
                sendRequest(RouteApiType.V2_APP_DEVICE_FLAG, RouteLibraryParams.V2AppDeviceFlag(
                        auth, deviceid), false);
                break;
            case R.id.route_request:
                // Only checks for a Wi-Fi connection, showing a message and returning if there is
                // none; otherwise no request is sent.
                if (!LibraryPhoneStateUtil.isWifiConnect(this)) {
                    showMsg("请连接WIFI");
                    return;
                }

                break;
            case R.id.binging:
                // Records the binding step and the entered binding password without sending any
                // request.
                requestNum = 1;
                bind_password_str = binding_pwd.getText().toString().trim();
                break;
            case R.id.test_sips:
                startActivity(new Intent(this, TestSips.class));
                break;
            case R.id.bt_BindingAuthList:
                // Requires this activity to have been started with a "device" extra holding a
                // Device, which is forwarded to PlayVideoActivity.
                startActivity(new Intent(this, PlayVideoActivity.class).putExtra("device",
                        (Device) getIntent().getExtras().get("device")));
                break;
            case R.id.bt_BindingAuthRequests:
                sendRequest(RouteApiType.BINDING_AUTH_REQUESTS, RouteLibraryParams
                        .BindingAuthRequests(device_id, auth), false);
                break;
            case R.id.bt_BindingAuthRequest:
                String desc = "我是谁？";
                sendRequest(RouteApiType.BINDING_AUTH_REQUEST, RouteLibraryParams
                        .BindingAuthRequest(device_id, desc, auth), false);
                break;
            case R.id.bt_BindingAuthAdd:
                // Overwrites username with phone_auth, and the change stays for later clicks and
                // responses.
                username = phone_auth;
                sendRequest(RouteApiType.BINDING_AUTH_ADD, RouteLibraryParams
                        .BindingAuthAdd(device_id, username, auth, true), false);
                break;
            case R.id.bt_BindingAuthResponse_Accect:
                username = phone_auth;
                sendRequest(RouteApiType.BINDING_AUTH_RESPONSE, RouteLibraryParams
                        .BindingAuthResponse(device_id, username, auth, "accept"), false);
                break;
            case R.id.bt_BindingAuthResponse_Decline:
                username = phone_auth;
                sendRequest(RouteApiType.BINDING_AUTH_RESPONSE, RouteLibraryParams
                        .BindingAuthResponse(device_id, username, auth, "decline"), false);
                break;
            case R.id.bt_editpassword:
                // Edit-password request with fixed arguments; no response case handles its result.
                sendRequest(RouteApiType.USER_EDIT_PASSWORD,
                        RouteLibraryParams.V3UserPassword("edit", "tester"), false);
                break;
        }
    }

    @Override
    protected void DataReturn(boolean success, RouteApiType type, String data) {
        super.DataReturn(success, type, data);
        // Failed responses are left entirely to the base class.
        if (success) {
            switch (type) {
                case VERSION_STABLE:
                    break;
                case USER_REGISTER:
                    // getString throws when "uuid" is missing, which shows "No uuid" and keeps the
                    // previous uuid.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        uuid = jsonObject.getString("uuid");
                        showMsg("uuid is:" + uuid);
                    } catch (JSONException e) {
                        showMsg("No uuid");
                    }
                    break;
                case USER_CHECK_LOGIN:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // isNull treats a missing key and a JSON null alike and maps both to "".
                        // E.g. {"auth":"a1","uuid":null} gives auth "a1", uuid "" and username "".
                        auth = jsonObject.isNull("auth") ? "" : jsonObject.getString("auth");
                        uuid = jsonObject.isNull("uuid") ? "" : jsonObject.getString("uuid");
                        auth = jsonObject.isNull("auth") ? "" : jsonObject.getString("auth");
                        username = jsonObject.isNull("username") ? "" : jsonObject.getString("username");
                    } catch (JSONException e) {
                        // Any parse failure resets auth, uuid and username to "", so later
                        // requests send an empty auth.
                        e.printStackTrace();
                        auth = "";
                        uuid = "";
                        auth = "";
                        username = "";
                    }
                    break;
                case V2_APP_DEVICE_FLAG:
                    break;
                case BINDING_CHECKSEED:
                    // Shows the seed and uuid only at binding step 2.
                    if (requestNum == 2) {
                        showMsg("seed is:" + seed + ";uuid is:" + uuid);
                    }
                    break;
            }
        }
    }
}
