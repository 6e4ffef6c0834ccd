/*
 * Shows a web page in a ProgressWebView. onCreateView enables JavaScript and wide-viewport layout,
 * keeps link navigation inside the view, and loads the URL stored in Global under
 * PROPERTY_GAME_URL, or a centered placeholder when it is empty. backKeyListener intercepts the
 * back key only while there is page history.
 */
package com.dradador.custom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradador.custom.exam.ProgressWebView;
import com.dradador.module.Global;
import com.dradador.module.main.BaseFragment;

/**
 * 苏州方言“趣味游戏”页：在WebView中打开游戏页面，地址取自属性 QUWEI_GAME_URL；
 * 返回键先在页面历史中后退。
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuweiGameFragment extends BaseFragment {

	public static final String PROPERTY_GAME_URL = "QUWEI_GAME_URL";

	private ProgressWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.dradador.elearning.R.layout.messagelist_layout,
				container, false);
		// The cast requires the webview id in this layout to be a ProgressWebView.
		webView = (ProgressWebView) view.findViewById(com.dradador.R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// backKeyListener is a field initializer, so it already exists when this line runs.
		webView.setOnKeyListener(backKeyListener);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		String url = Global.getProperty(PROPERTY_GAME_URL);
		if (TextUtils.isEmpty(url)) {
			webView.loadDataWithBaseURL(null, "<p style=\"text-align:center\">暂无趣味游戏</p>",
					"text/html", "utf-8", null);
		} else {
			webView.loadUrl(url);
		}
		return view;
	}

	private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			// Returning false lets the back key reach the activity once no history is left.
			return false;
		}
	};
}
