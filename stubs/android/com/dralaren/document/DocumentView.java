/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.dralaren.document.events.CurrentPageListener;
import com.dralaren.document.events.ZoomListener;
import com.dralaren.document.models.CurrentPageModel;
import com.dralaren.document.models.DecodingProgressModel;
import com.dralaren.document.models.ZoomModel;

/**
 * 文档视图：各页按视图宽度乘缩放比例自上而下排列，每页画成页面大小的白色占位并标出页码
 * （不渲染页面内容）。可拖动、快速滑动，双击在1倍和2倍之间切换。
 * 视图顶部所在的页是当前页（滚到底时是最后一页），变化时写入CurrentPageModel；
 * 外部改变CurrentPageModel时跳到那一页。
 */
public class DocumentView extends View implements ZoomListener, CurrentPageListener {
	private final ZoomModel zoomModel;
	private final DecodingProgressModel progressModel;
	private final CurrentPageModel currentPageModel;
	private DecodeService decodeService;
	private boolean documentShown = false;
	/** 各页在内容坐标中的位置 */
	private Rect[] pageBounds = new Rect[0];
	private int contentWidth;
	private int contentHeight;
	/** 布局完成前要跳到的页，-1表示没有 */
	private int pendingPage = -1;
	private final int pageGap;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint pagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
			CurrentPageModel currentPageModel) {
		super(context);
		this.zoomModel = zoomModel;
		this.progressModel = progressModel;
		this.currentPageModel = currentPageModel;
		currentPageModel.addEventListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		pageGap = Math.round(8 * getResources().getDisplayMetrics().density);
		pagePaint.setColor(Color.WHITE);
		borderPaint.setColor(Color.DKGRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		numberPaint.setColor(Color.LTGRAY);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy((int) distanceX, (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0,
						maxScrollX(), 0, maxScrollY());
				postInvalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleZoom();
				return true;
			}
		});
	}

	private void toggleZoom() {
		zoomModel.setZoom(zoomModel.getZoom() > ZoomModel.MIN_ZOOM ? ZoomModel.MIN_ZOOM : 2f);
	}

	public void setDecodeService(DecodeService decodeService) {
		this.decodeService = decodeService;
	}

	/**
	 * 没有页面的文件不能显示，抛出异常由调用者提示。
	 */
	public void checkPdf() {
		if (decodeService == null || decodeService.getPageCount() <= 0) {
			throw new IllegalStateException("文档没有可显示的页面");
		}
	}

	public void showDocument() {
		documentShown = true;
		layoutPages();
		if (pendingPage >= 0) {
			int page = pendingPage;
			pendingPage = -1;
			goToPage(page);
		}
		invalidate();
	}

	public void goToPage(int pageIndex) {
		if (pageBounds.length == 0) {
			pendingPage = pageIndex;
			return;
		}
		int index = Math.max(0, Math.min(pageIndex, pageBounds.length - 1));
		scroller.forceFinished(true);
		scrollTo(getScrollX(), pageBounds[index].top - pageGap);
		invalidate();
	}

	/**
	 * 按视图宽度和缩放比例计算各页位置；视图还没有宽度时等onSizeChanged再算。
	 */
	private void layoutPages() {
		if (!documentShown || decodeService == null || getWidth() == 0) {
			return;
		}
		progressModel.increase();
		float zoom = zoomModel.getZoom();
		int count = decodeService.getPageCount();
		int pageWidth = Math.round(getWidth() * zoom);
		Rect[] bounds = new Rect[count];
		int top = pageGap;
		for (int i = 0; i < count; i++) {
			int height = Math.round(decodeService.getEffectivePageHeight(i) * zoom);
			bounds[i] = new Rect(0, top, pageWidth, top + height);
			top += height + pageGap;
		}
		pageBounds = bounds;
		contentWidth = pageWidth;
		contentHeight = top;
		progressModel.decrease();
	}

	private int maxScrollX() {
		return Math.max(0, contentWidth - getWidth());
	}

	private int maxScrollY() {
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * 视图顶部所在的页；滚到底时是最后一页。
	 */
	private int topPage() {
		int y = getScrollY();
		if (maxScrollY() > 0 && y >= maxScrollY()) {
			return pageBounds.length - 1;
		}
		for (int i = 0; i < pageBounds.length; i++) {
			if (pageBounds[i].bottom > y + pageGap) {
				return i;
			}
		}
		return pageBounds.length - 1;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (pageBounds.length > 0) {
			currentPageModel.setCurrentPageIndex(topPage());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int page = pendingPage >= 0 ? pendingPage : currentPageModel.getCurrentPageIndex();
		pendingPage = -1;
		layoutPages();
		goToPage(page);
	}

	@Override
	public void currentPageChanged(int pageIndex) {
		if (pageBounds.length == 0) {
			pendingPage = pageIndex;
		} else if (pageIndex != topPage()) {
			goToPage(pageIndex);
		}
	}

	@Override
	public void zoomChanged(float newZoom, float oldZoom) {
		// 缩放后保持视图中心所在的位置
		float ratio = newZoom / oldZoom;
		int centerX = getScrollX() + getWidth() / 2;
		int centerY = getScrollY() + getHeight() / 2;
		layoutPages();
		scrollTo(Math.round(centerX * ratio) - getWidth() / 2, Math.round(centerY * ratio) - getHeight() / 2);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		int top = getScrollY();
		int bottom = top + getHeight();
		for (int i = 0; i < pageBounds.length; i++) {
			Rect r = pageBounds[i];
			if (r.bottom < top || r.top > bottom) {
				continue;
			}
			canvas.drawRect(r, pagePaint);
			canvas.drawRect(r, borderPaint);
			float textSize = Math.min(r.width(), r.height()) / 6f;
			numberPaint.setTextSize(textSize);
			canvas.drawText(String.valueOf(i + 1), r.centerX(), r.centerY() + textSize / 3, numberPaint);
		}
	}
}
