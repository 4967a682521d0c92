/*
 * Turns off gesture-lock protection once the user redraws the stored pattern. initData loads the
 * pattern saved under uuid + "_gesture_pwd" and closes the screen if there is none; each pattern
 * drawn on Lock9View is compared with it. A match clears uuid + "_is_gesture_protect" and returns
 * RESULT_OK. Five misses clear that flag, mark the session logged out and restart LoginActivity in
 * a cleared task. The callback depends on initData having set sp and gesturePwd before any pattern
 * is drawn.
 */
package com.talletro.icam.view.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseActivity;
import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.icam.view.widget.Lock9View;

import java.util.Locale;

/**
 * @功能描述 : 手势密码:取消
 */
public class GesturePwdCancelActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titlebar_back;

    private TextView titlebar_title;
    private TextView tv_info;

    private Lock9View lockView;

    /**
     * Counts down by one for each wrong pattern; reaching 0 triggers the forced logout.
     */
    private int try_times = 5;// 尝试输入密码的次数

    private String gesturePwd;
    String uuid;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_pwd);

        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText(R.string.gesture_cancle);

        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setText(R.string.gesture_checkpwd);

        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        lockView = (Lock9View) findViewById(R.id.lockView);
    }

    /**
     * Loaded lazily from the global user info and fetched again while it is still empty. It
     * prefixes every per-user preference key.
     */
    public String getUUID() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
        }
        return uuid;
    }

    private void initListeners() {
        titlebar_back.setOnClickListener(this);
        lockView.setCallBack(new Lock9View.CallBack() {

            @Override
            public void onFinish(String password) {
                // Exact string equality with the value Lock9View passes to onFinish.
                if (gesturePwd.equals(password)) {
                    sp.edit().putBoolean(getUUID() + "_is_gesture_protect", false).commit();

                    // RESULT_OK tells the caller that protection is now off. The back arrow
                    // finishes without setting any result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.sysoInfo("try_times:" + try_times);
                    // Trace: the first miss logs 5, drops to 4 and shows gesture_try_times with 4.
                    // The fifth miss reaches 0 and logs the user out.
                    try_times--;
                    if (try_times <= 0) {
                        SharedPreferences.Editor edit = sp.edit();
                        // The protection flag is committed at once; the remaining edits go out in
                        // the later commit.
                        edit.putBoolean(getUUID() + "_is_gesture_protect", false).commit();

                        if (sp.getBoolean("is_third_login", false)) {
                            edit.putString("accuontName", "");
                        }

                        // Third-party and "sr-" account names (any case) are blanked, the same
                        // rule as in the password screen.
                        if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-")) {
                            edit.putString("accuontName", "");
                        }

                        edit.putBoolean("is_third_login", false);
                        edit.putBoolean("isLoginOut", true);
                        edit.commit();

                        // Clearing the task means no screen of the old session stays reachable.
                        startActivity(new Intent(GesturePwdCancelActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        tv_info.setText(String.format(getString(R.string.gesture_try_times), try_times));
                    }
                }
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences("spConfig", MODE_PRIVATE);
        gesturePwd = sp.getString(getUUID() + "_gesture_pwd", "");
        // With no stored pattern there is nothing to cancel. A toast is shown and the screen
        // finishes, even though the listener has already been wired.
        if (TextUtils.isEmpty(gesturePwd)) {
            CustomToast.show(this, R.string.gesture_not_set);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) {
            finish();
        }
    }

}
