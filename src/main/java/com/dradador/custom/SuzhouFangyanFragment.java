/*
 * Shows remote HTML pages in a WebView and mirrors navigation into the activity title. Each
 * clicked link is intercepted: known page names set a title and push it on the stack, one page
 * opens the video activity, and the rest reload with a timestamp query. Back pops the stack to
 * restore a title and steps the WebView back.
 */
package com.dradador.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradador.elearning.R;
import com.dradador.module.main.BaseFragment;

import java.util.Stack;

@SuppressLint("SetJavaScriptEnabled")
public class SuzhouFangyanFragment extends BaseFragment {

	private SuzhouFangyActivity mActivity;

	private WebView webView;

	private View view;

	// Titles of the pages opened so far, used to restore the title on back
	private Stack<String> stack = new Stack<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(
				com.dradador.elearning.R.layout.messagelist_layout, container,
				false);
		this.webView = ((WebView) this.view.findViewById(com.dradador.R.id.webview));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnKeyListener(backKeyListener);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String filename = url.substring(url.lastIndexOf("/") + 1);

				// Titles are only tracked once onActivityCreated has set mActivity; earlier clicks
				// still navigate but change no title.
				if (mActivity != null) {
					if (filename.equals("03.html")) {
						mActivity.setTitle("教育新闻");
						stack.add("教育新闻");
					}

					if (filename.equals("04.html")) {
						mActivity.setTitle("育儿百科");
						stack.add("育儿百科");
					}

					if (filename.equals("05.html")) {
						mActivity.setTitle("好书推荐");
						stack.add("好书推荐");
					}

					if (filename.equals("06.html")) {
						mActivity.setTitle("百家争鸣");
						stack.add("百家争鸣");
					}

					if (filename.equals("07.html")) {
						mActivity.setTitle("跑酷学校");
						stack.add("跑酷学校");
					}

				}
				if (filename.equals("03-2.html")) {
					getActivity().startActivity(
							new Intent(getActivity(), OpenViewActivity.class));
				} else {
					// Timestamp defeats caching of the page
					view.loadUrl(url + "?" + System.currentTimeMillis());
				}
				// Returning true stops the WebView loading the original URL itself, since it was
				// reloaded above or handed to the video activity.
				return true;
			}

		});

		webView.loadUrl("http://203.0.113.10:8021/02.html?"
				+ System.currentTimeMillis());

		return this.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means this fragment must be hosted by SuzhouFangyActivity, or a
		// ClassCastException is thrown.
		this.mActivity = ((SuzhouFangyActivity) getActivity());
	}

	private View.OnKeyListener backKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only the key-down event is handled, so one press pops one title; with no WebView
			// history, false lets the activity handle back itself.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {

				if (!stack.isEmpty()) {
					stack.pop();
					if (!stack.isEmpty()) {
						mActivity.setTitle(stack.firstElement());
					} else {
						// With the stack empty, the title falls back to the one the host activity
						// sets.
						mActivity.setTitle("新闻资讯");
					}
				}
				webView.goBack();
				flag = true;
			}

			return flag;
		}
	};

}
