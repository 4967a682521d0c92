/*
 * First step of password recovery: it fetches a captcha for this device, then sends the user to
 * the mail or phone reset screen depending on what was typed. initData posts message 0 with a 500
 * ms delay, and the handler calls V3CAPTCHA, which requests V3_APP_CAPTCHA with the device guid.
 * DataReturn stores the returned captcha. The next-step button passes captcha, guid and the input
 * to ForgetMailActivity when the input holds "@" and is a valid email, otherwise to
 * ForgetPhoneActivity, and then closes this screen.
 */
package com.talletro.icam.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseFragmentActivity implements View.OnClickListener, TaskResultListener {
    private ImageView titlebar_back;
    private TextView titlebar_title;
    private TextView titlebar_right;
    private Button btn_next_step;
    private EditText et_input;


    private Context mContext;
    /**
     * Set lazily by getGuid; onClick reads the field directly, so it stays null until V3CAPTCHA
     * has run.
     */
    private String guid;
    /**
     * Set only by a successful V3_APP_CAPTCHA response; before that, or when parsing fails, the
     * next screen receives null.
     */
    private String captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        mContext = this;
        initView();
        initListener();
        initData();
    }

    /**
     * Looks up the device guid on the first call and caches it in the field for later calls.
     */
    String getGuid() {
        if (guid == null) {
            guid = AndroidDeviceInfo.getGuid(mContext);
        }
        return guid;
    }

    public void V3CAPTCHA() {
        // This activity is passed as the listener, so the response is delivered to DataReturn.
        RouteLibraryController.getInstance().doRequest(mContext, RouteApiType.V3_APP_CAPTCHA, RouteLibraryParams.V3Captcha(getGuid()), this);

    }

    private void initData() {
        ICamGlobal.getInstance();
        // Waits 500 ms before the captcha request; message 0 is the only one the handler acts on.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    V3CAPTCHA();
                    break;

                default:
                    break;
            }
        }
    };


    public void initView() {
        et_input = (EditText) findViewById(R.id.et_input);

        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText(R.string.login_forget_pwd_title);

        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
    }

    public void initListener() {
        titlebar_back.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_next_step:
                String input = et_input.getText().toString().trim();

                if (TextUtils.isEmpty(input)) {
                    CustomToast.show(ResetPwdActivity.this, R.string.config_please_input_account);
                } else if (input.indexOf("@") != -1) {
                    if (InputChecker.isEmail(input)) {
                        CustomToast.show(ResetPwdActivity.this, "格式正确");
                        Intent intent = new Intent(ResetPwdActivity.this, ForgetMailActivity.class);
                        intent.putExtra("captcha", captcha);
                        intent.putExtra("guid", guid);
                        intent.putExtra("mail", input);
                        startActivity(intent);
                        // Finishing here means back navigation from the next screen skips this
                        // one.
                        finish();
                    } else {
                        CustomToast.show(ResetPwdActivity.this, R.string.info_input_valid_email);
                    }

                } else {
                    Intent intent = new Intent(ResetPwdActivity.this, ForgetPhoneActivity.class);
                    intent.putExtra("captcha", captcha);
                    intent.putExtra("guid", guid);
                    intent.putExtra("mobile", input);
                    System.out.print("captcha==" + captcha + ";guid==" + guid);
                    startActivity(intent);
                    finish();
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
                case V3_APP_CAPTCHA:
                    try {
                        JSONObject object = new JSONObject(json);
                        // getString throws JSONException when the key is missing, which leaves
                        // captcha unchanged.
                        captcha = object.getString("captcha");
                        Log.d("PML", "code==" + captcha);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
