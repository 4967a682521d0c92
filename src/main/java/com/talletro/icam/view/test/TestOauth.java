/*
 * A WebView test screen that enables JavaScript, logs each page's start and finish URLs, and keeps
 * link navigation inside the same WebView. The button is wired to a click listener during setup.
 */
package com.talletro.icam.view.test;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talletro.icam.R;
import com.talletro.icam.view.base.BaseActivity;
import com.talletro.routelibrary.utils.LibraryLoger;

public class TestOauth extends BaseActivity {

	private WebView oauthWv;
	private Button bt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_oauth);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		oauthWv = (WebView) findViewById(R.id.oauth_wv);
		WebSettings websetting = oauthWv.getSettings();
		// JavaScript is switched on before any page loads, so it applies to every page this
		// WebView opens.
		websetting.setJavaScriptEnabled(true);
		oauthWv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LibraryLoger.d("PML", "onPageStarted url is:" + url);
				if (url.startsWith("http://httpbin.org/get")) {
					
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Deferring to the base class keeps WebViewClient's default handling of
				// certificate errors, which cancels the load.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LibraryLoger.d("PML", "onPageFinished url is:" + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LibraryLoger.d("webview URL", url);
				// Loading the URL in this view and returning true keeps navigation inside the
				// WebView instead of passing the link to another app.
				view.loadUrl(url);
				return true;
			}
			
		});
		
		bt = (Button) findViewById(R.id.bt);
	}

	private void initData() {
		
		
	}

	private void setListener() {
		
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}



}
