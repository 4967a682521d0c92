/*
 * Shows the registration agreement in a full-screen WebView and closes on the title bar's back
 * button. The page is picked from the device language tag returned by CommonUtils.getLanguageEnv.
 * Simplified and traditional Chinese get one page, Turkish gets its own page, and every other tag
 * gets the English page.
 */
package com.talletro.icam.ui.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.utils.CommonUtils;

public class AgreementActivity extends Activity {
    WebView wv_agreement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        wv_agreement = (WebView)findViewById(R.id.wv_agreement);
        // The language tag is fetched again for each comparison, and matching ignores case. The
        // Portuguese branch loads the same page as the final fallback, so "pt-BR" and "en-US" show
        // identical content.
        if(CommonUtils.getLanguageEnv().equalsIgnoreCase("zh-CN") ||
                CommonUtils.getLanguageEnv().equalsIgnoreCase("zh-TW")){
            wv_agreement.loadUrl("https://account.vendor.example/agreement");
        }else if(CommonUtils.getLanguageEnv().equalsIgnoreCase("pt-BR") ||
                CommonUtils.getLanguageEnv().equalsIgnoreCase("pt-PT")){
            wv_agreement.loadUrl("https://account.vendorgroup.example/en/agreement");
        }else if(CommonUtils.getLanguageEnv().equalsIgnoreCase("tr-TR")){
            wv_agreement.loadUrl("https://account.vendorgroup.example/tr/agreement");
        }else {
            wv_agreement.loadUrl("https://account.vendorgroup.example/en/agreement");
        }
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.register_agreement);
        // Back only finishes this activity, so control returns to whatever started it, such as the
        // register screen's agreement link.
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
