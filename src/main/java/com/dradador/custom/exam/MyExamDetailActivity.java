/*
 * Shows one exam in a web view. onCreate builds a login URL on the exam server from the guide
 * module's exam URL, the stored account ID and org code, and the ExamArrangeID extra, with a from
 * path pointing at the exam preview page. It then loads that URL with JavaScript on. Links open
 * inside the same view, and the back key walks back through the view's history before leaving.
 */
package com.dradador.custom.exam;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.main.BaseActivity;

public class MyExamDetailActivity extends BaseActivity
{
	private ProgressWebView detailView;
	private GuideModule module;
	private PrefModule prefModule;

	private final MyExamDetailActivity context = this;

	/**
	 * Modules are fetched here rather than in onCreate. This works because the Application's
	 * onCreate, which loads them into Framework, runs before any activity is created.
	 */
	public MyExamDetailActivity()
	{
		this.module = App.getGuideModule();
		this.prefModule = App.getPrefModule();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.examdetail_layout);
		setTitle("我的考试");
		
		// The layout's exam_webview must be a ProgressWebView, or this cast throws.
		detailView = (ProgressWebView) findViewById(R.id.exam_webview);
		WebSettings webSettings = detailView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		detailView.setOnKeyListener(onKeyListener);
		detailView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading in place and returning true keeps every link inside this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings ws = detailView.getSettings();
		// Together with overview mode, this zooms the page out so that its full width fits the
		// screen.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		
		String url = module.getExamUrl();
		// A null or empty exam URL leaves the view blank.
		if (url != null && !"".equals(url))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(module.getExamUrl());
			sb.append("/Common/MobileLogin.ashx");
			sb.append("?name=").append(prefModule.getAccountID());
			sb.append("&orgcode=").append(prefModule.getOrgCode());
			sb.append("&from=/ote/exam/exampreviewphone.htm&ExamArrangeID=");
			// If the extra is missing, StringBuilder appends the text "null".
			sb.append(getIntent().getStringExtra("ExamArrangeID"));
			
			detailView.loadUrl(sb.toString());
		}
		
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// The key is consumed only while the view has history. Returning false lets the
			// activity handle back as usual and close.
			if (keyCode == KeyEvent.KEYCODE_BACK && detailView.canGoBack())
			{
				detailView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			return false;
		}

	};

}
