/*
 * Shows a JavaScript-enabled web page in a progress web view. On the first view creation it builds
 * a mobile login URL from the stored account ID and org code. Links followed inside the page load
 * in the same view and are remembered in mUrl, and the back key steps back through the view's
 * history.
 */
package com.dradador.module.im.html;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradador.common.PrefModule;
import com.dradador.custom.exam.ProgressWebView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;

@SuppressLint("HandlerLeak")
public class MessageHtmlFragment extends BaseFragment {
	private ProgressWebView webView;
	private View view;
	private String mUrl;
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	 super.onActivityCreated(savedInstanceState);
	 getView().setFocusable(true);
	 getView().setFocusableInTouchMode(true);
	 getView().requestFocus();
	 }
	 /**
	  * Consumes the back key only while the web view has history to return to; otherwise it
	  * returns false so the host handles back as usual.
	  */
	 private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
	 @Override
	 public boolean onKey(View v, int keyCode, KeyEvent event) {
	 if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//表示按返回键
	 webView.goBack(); //后退
	 return true; //已处理
	 }
	 return false;
	 }
	 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.messagelist_layout, container, false);

		 webView = (ProgressWebView) view.findViewById(com.dradador.R.id.webview);
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.setOnKeyListener(backKeyListener);
		 webView.setWebViewClient(new WebViewClient() {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // Loading here keeps navigation inside this view, and mUrl records the page last
		 // followed.
		 view.loadUrl(url);
		 mUrl=url;
		 return true;
		 }
		 });
		PrefModule prefModule = App.getPrefModule();
		// mUrl lives on the fragment instance, so a recreated view reloads the last followed link
		// instead of the login URL.
		if(TextUtils.isEmpty(mUrl))
		{
			// The account ID and org code are placed into the query string exactly as stored, with
			// no encoding.
			mUrl = String.format("http://elearning.example/Common/MobileLogin.ashx?name=%s&OrgCode=%s&from=/cm/mobile/mobile_msgindex.htm",
					              prefModule.getAccountID(),prefModule.getOrgCode());
		 
		}
		webView.loadUrl(mUrl);
		return view;
	}
	

}
