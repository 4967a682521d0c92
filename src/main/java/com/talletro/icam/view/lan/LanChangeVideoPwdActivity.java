/*
 * Changes the LAN video access password of one device and keeps a local copy of it. The device
 * comes from the "device" intent extra, and its last known password is read from the "spLanConfig"
 * preferences under the device id plus "_lan_video_pwd". After local checks pass, it sends
 * changeSystemLocalNetworkAccessPassword to the device's IP through sendRequest from
 * BaseFragmentActivity. The reply arrives in DataReturn, and when the status is "0" the new
 * password is saved under the same key and the screen closes through a delayed FINISH message on
 * myHandler. onCreate must run initViews before initListeners because the listeners attach to
 * those views.
 */
package com.talletro.icam.view.lan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanChangeVideoPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The message code that myHandler turns into finish().
     */
    private static final int FINISH = 1;

    private EditText et_old_pwd, et_new_pwd, et_new_pwd_again;
    private Button btn_sure;
    private TextView tv_right_mark;
    private ImageView titlebar_back;
    private LinearLayout ll_old_pwd, ll_forget_pwd;
    private Device device;
    SharedPreferences spLan;
    /**
     * The stored password, or an empty string when none is saved, in which case the old-password
     * check on focus loss is skipped.
     */
    private String curpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending FINISH so the handler never calls finish() after the activity is
        // destroyed.
        myHandler.removeMessages(FINISH);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.common_change_pwd);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_old_pwd.setHint(getResources().getText(R.string.lan_enter_old_pwd_lan));
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_right_mark = (TextView) findViewById(R.id.tv_right_mark);// 右侧提示信息
        ll_old_pwd = (LinearLayout) findViewById(R.id.ll_old_pwd);// 旧密码线性布局
        ll_forget_pwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);// 忘记密码线性布局
        // The forgotten-password row is hidden on this LAN screen.
        ll_forget_pwd.setVisibility(View.GONE);
    }

    private void initData() {
        spLan = getSharedPreferences("spLanConfig", MODE_PRIVATE);
        device = (Device) getIntent().getSerializableExtra("device");
        // For example, a device id of "abc" gives the key "abc_lan_video_pwd", which is the same
        // key DataReturn writes on success.
        curpwd = spLan.getString(device.getDid() + "_lan_video_pwd", "");
    }

    private void initListeners() {
        titlebar_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        et_old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs when the field loses focus, and blank input leaves the mark
                // unchanged.
                if (!hasFocus) {
                    ll_old_pwd.setFocusable(false);
                    ll_old_pwd.setBackgroundResource(R.drawable.selector_shape_round_rect_ll_default);
                    String old_pwd = et_old_pwd.getText().toString().trim();
                    if (old_pwd != null && old_pwd.length() > 0) {
                        // A mismatch is shown only when a password is stored; with curpwd "" any
                        // input gets the tick mark.
                        if (!TextUtils.isEmpty(curpwd) && !old_pwd.equals(curpwd)) {
                            ll_old_pwd.setBackgroundResource(R.drawable.selector_shape_round_rect_ll_error);
                            tv_right_mark.setVisibility(View.VISIBLE);
                            tv_right_mark.setBackgroundResource(0);
                            tv_right_mark.setTextColor(getResources().getColor(R.color.red));
                            tv_right_mark.setText(getResources().getString(R.string.socket_invalid_appsecret));
                        } else {
                            tv_right_mark.setVisibility(View.VISIBLE);
                            tv_right_mark.setText("");
                            tv_right_mark.setBackgroundResource(R.drawable.v2_et_yes);
                        }
                    }
                } else {
                    // While the field has focus it is highlighted and the mark is hidden until the
                    // next focus loss.
                    ll_old_pwd.setBackgroundResource(R.drawable.selector_shape_round_rect_ll_focused);
                    tv_right_mark.setVisibility(View.GONE);
                    ll_old_pwd.setFocusable(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling finishes the activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            Utils.hideKeyboard(this);
            // The activity finishes 50 ms after the keyboard is hidden, through the same FINISH
            // message.
            myHandler.sendEmptyMessageDelayed(FINISH, 50);
        } else if (id == R.id.btn_sure) {
            Utils.hideIme(this);
            String old_pwd = et_old_pwd.getText().toString().trim();
            String new_pwd = et_new_pwd.getText().toString().trim();
            String new_pwd_again = et_new_pwd_again.getText().toString().trim();
            // The checks run in order and only the first failure is reported: each blank field,
            // then a new password equal to the old one, then a confirmation that does not match.
            if (TextUtils.isEmpty(old_pwd)) {
                CustomToast.show(this, R.string.setting_input_old_pwd);
                Utils.shake(this, et_old_pwd);
            } else if (TextUtils.isEmpty(new_pwd)) {
                CustomToast.show(this, R.string.setting_input_pwd);
                Utils.shake(this, et_new_pwd);
            } else if (TextUtils.isEmpty(new_pwd_again)) {
                CustomToast.show(this, R.string.setting_input_pwd_again);
                Utils.shake(this, et_new_pwd_again);
            } else if (old_pwd.equals(new_pwd)) {
                CustomToast.show(this, R.string.setting_pwd_equal_old);
            } else if (!new_pwd.equals(new_pwd_again)) {
                CustomToast.show(this, R.string.setting_pwd_not_equal);
            } else {
                sendRequest(RouteApiType.changeSystemLocalNetworkAccessPassword,
                        RouteLibraryParams.changeSystemLocalNetworkAccessPassword(device.getIp(), old_pwd, new_pwd), true);
            }
        }

    }

    @Override
    protected void DataReturn(boolean isSuccess, RouteApiType apiType, String result) {
        super.DataReturn(isSuccess, apiType, result);
        if (isSuccess) {
            switch (apiType) {
                // 修改视频获取密码
                case changeSystemLocalNetworkAccessPassword:
                    Utils.sysoInfo(result);
                    try {
                        // The reply is expected as {"data":[{"item":"..."}]}, where item is a JSON
                        // string that is parsed a second time. A missing key, an empty array or
                        // bad JSON throws JSONException and shows the failure toast.
                        JSONObject jsonObj = new JSONObject(result);
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        JSONObject innerJson = new JSONObject(jsonArray.getJSONObject(0).getString("item"));
                        String status = innerJson.getString("status");
                        if (status.equals("0")) {
                            CustomToast.show(this, R.string.common_change_pwd_success);
                            // The saved value is read again from the new-password field when the
                            // reply arrives, and commit writes it synchronously before the delayed
                            // finish.
                            spLan.edit().putString(device.getDid() + "_lan_video_pwd", et_new_pwd.getText().toString().trim()).commit();
                            // The activity finishes 500 ms after the success toast is shown.
                            myHandler.sendEmptyMessageDelayed(FINISH, 500);
                        } else {
                            CustomToast.show(this, R.string.common_change_pwd_fail);
                        }
                    } catch (JSONException e) {
                        CustomToast.show(this, R.string.common_change_pwd_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created when the activity is built, so its messages run on the main thread, where finish()
     * is called.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH:
                    finish();
                    break;
            }
        }
    };

}
