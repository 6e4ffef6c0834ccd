/*
 * Opens an ad's link, passed in the "url" intent extra, in a WebView with JavaScript enabled under
 * the app-name title.
 */
package com.dradador.module.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dradador.R;
import com.dradador.module.main.BaseActivity;

public class AdLinkActivity extends BaseActivity {

	private String url;
	private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = getIntent().getStringExtra("url");
		
		setTitle(R.string.app_name);
		setContentView(com.dradador.elearning.R.layout.ad_link_layout);
		
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is switched on before loadUrl so the page's scripts run from the first load,
		// and the SuppressLint annotation silences lint's warning for this call.
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
