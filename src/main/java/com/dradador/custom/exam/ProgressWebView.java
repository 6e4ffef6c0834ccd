/*
 * A WebView subclass that draws a thin horizontal ProgressBar as its own child. The
 * WebChromeClient installed in the constructor updates the bar from page progress, and
 * onScrollChanged moves it along with the scroll offset.
 */
package com.dradador.custom.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView：页面加载中显示进度，加载完成后隐藏。
 * 调用方另设 WebChromeClient 时进度条不再更新。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp in pixels; at density 2.0 this is 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out children as an AbsoluteLayout, so these params pin the bar at (0, 0) of
		// the content. That is why onScrollChanged must move it.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressbar.setVisibility(GONE);
				} else {
					progressbar.setVisibility(VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * 页面滚动时进度条跟随，始终停在可见区域顶部
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
