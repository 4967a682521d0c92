/*
 * Guards the app with the stored gesture pattern. The title bar is hidden and the back key is
 * swallowed, so the screen can only be left by drawing the right pattern or by locking out. It
 * reads the same uuid-prefixed keys as the cancel screen. After five wrong patterns it disables
 * protection, sets uuid + "_gesture_auto_clear" to true, marks the session logged out and restarts
 * LoginActivity in a cleared task.
 */
package com.talletro.icam.view.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
 * @功能描述 : 手势密码:校验
 */
public class GesturePwdCheckActivity extends BaseActivity {

    private TextView titlebar_title;
    private TextView tv_info;

    private Lock9View lockView;

    /**
     * Starts at 5 and drops by one per wrong pattern; at 0 the lockout runs.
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
        // The title text is set, but the whole title bar is hidden further down.
        titlebar_title.setText(R.string.gesture_cancle);

        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setText(R.string.gesture_checkpwd);

        lockView = (Lock9View) findViewById(R.id.lockView);
        // Hiding the title bar also removes its back arrow, leaving no on-screen way out.
        findViewById(R.id.titlebar).setVisibility(View.GONE);
    }

    public String getUUID() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
        }
        return uuid;
    }

    private void initListeners() {
        lockView.setCallBack(new Lock9View.CallBack() {

            @Override
            public void onFinish(String password) {
                if (gesturePwd.equals(password)) {
                    // There is no result to return: a correct pattern just closes the gate with
                    // the push_right_out exit animation.
                    finish();
                    overridePendingTransition(0, R.anim.push_right_out);
                } else {
                    Utils.sysoInfo("try_times:" + try_times);
                    try_times--;
                    // Trace: misses one to three leave 4, 3 and 2 and show gesture_try_times. The
                    // fourth leaves 1 and shows gesture_last_time. The fifth reaches 0 and falls
                    // through to the lockout.
                    if (try_times > 0) {
                        if (try_times == 1) {
                            tv_info.setText(String.format(getString(R.string.gesture_last_time), try_times));
                        } else {
                            tv_info.setText(String.format(getString(R.string.gesture_try_times), try_times));
                        }
                    } else {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean(getUUID() + "_is_gesture_protect", false);
                        // Both flags are committed together, before the account-name edits.
                        edit.putBoolean(getUUID() + "_gesture_auto_clear", true);
                        edit.commit();

                        if (sp.getBoolean("is_third_login", false)) {
                            edit.putString("accuontName", "");
                        }

                        // Third-party and "sr-" account names (any case) are blanked so they are
                        // not reused at login.
                        if (sp.getString("accuontName", "").toLowerCase(Locale.ENGLISH).startsWith("sr-")) {
                            edit.putString("accuontName", "");
                        }

                        edit.putBoolean("is_third_login", false);
                        edit.putBoolean("isLoginOut", true);
                        edit.commit();

                        // Clearing the task removes every screen this gate was protecting.
                        startActivity(new Intent(GesturePwdCheckActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences("spConfig", MODE_PRIVATE);
        // An empty string means no pattern is set for this uuid.
        gesturePwd = sp.getString(getUUID() + "_gesture_pwd", "");

        if (TextUtils.isEmpty(gesturePwd)) {
            CustomToast.show(this, R.string.gesture_not_set);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
