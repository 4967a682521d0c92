/*
 * Hosts user registration with two tabs, phone and email, each backed by its own view object that
 * is built around this activity. The activity only switches which tab's layout is visible, opens
 * the agreement page, and forwards a picked country back into the phone view. It also passes its
 * destroy event on to both views so they can drop pending handler messages.
 */
package com.talletro.icam.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.ui.activity.login.view.EmailRegisterView;
import com.talletro.icam.ui.activity.login.view.PhoneRegisterView;
import com.talletro.icam.view.base.BaseFragmentActivity;

public class RegisterActivity extends BaseFragmentActivity  {

    private FrameLayout fl_main;
    private LinearLayout ll_register_email,ll_register_phone;
    private Button button_phone,button_email;
    private TextView tv_reg_agreement;
    EmailRegisterView emailRegisterView;
    PhoneRegisterView phoneRegisterView;
    static {
        System.loadLibrary("phone_check");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views below are looked up only after super.onCreate, so they can be found only if
        // the layout from setViewContent has been applied by then.
        super.onCreate(savedInstanceState);
        setActivityTitle(getResources().getString(R.string.login_newer_reg));
        fl_main = (FrameLayout)findViewById(R.id.fl_main);
        ll_register_email = (LinearLayout)findViewById(R.id.ll_register_email);
        ll_register_phone = (LinearLayout)findViewById(R.id.ll_register_phone);
        button_phone = (Button)findViewById(R.id.button_phone);
        button_email = (Button)findViewById(R.id.button_email);
        // The phone tab starts selected. This must match whichever register layout is visible at
        // first, because only the tab listeners change visibility afterwards.
        button_phone.setSelected(true);
        button_email.setSelected(false);
        tv_reg_agreement = (TextView)findViewById(R.id.tv_reg_agreement);
        // Both views are created at once, so both presenters, including the phone country list and
        // the native init thread, are set up even if the user only uses email.
        phoneRegisterView = new PhoneRegisterView(this);
        emailRegisterView = new EmailRegisterView(this);
        tabSelectListener();
        setAgreementListener();
    }
    void setAgreementListener(){
        tv_reg_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
            }
        });
    }
    /**
     * Each button marks itself selected and swaps the two layouts. INVISIBLE still keeps the
     * hidden layout's space, so both forms always take room in the frame.
     */
    void tabSelectListener(){
        button_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_phone.setSelected(true);
                button_email.setSelected(false);
                ll_register_phone.setVisibility(View.VISIBLE);
                ll_register_email.setVisibility(View.INVISIBLE);

            }
        });
        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_phone.setSelected(false);
                button_email.setSelected(true);
                ll_register_phone.setVisibility(View.INVISIBLE);
                ll_register_email.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void setViewContent() {
        setContentView(R.layout.activity_register);
    }

    /**
     * Request code 12 carries a country picked elsewhere. Only RESULT_OK is handled, and the
     * extras "countryName" and "countryNumber" are copied into the phone view. Any other code or
     * result is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 12:
                if(resultCode==RESULT_OK){
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    phoneRegisterView.setCountryNum(countryNumber);
                    phoneRegisterView.setCountryName(countryName);
                }
                break;

            default:
                break;
        }
        // The super call runs for every request code, so base-class result handling still happens
        // after the country case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each view's onDestroy runs before super.onDestroy, which clears queued handler messages
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        emailRegisterView.onDestroy();
        phoneRegisterView.onDestroy();
        super.onDestroy();
    }


}
