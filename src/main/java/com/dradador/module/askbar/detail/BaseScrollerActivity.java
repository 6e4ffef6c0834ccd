/*
 * Lets a vertical drag anywhere on the screen slide a top bar (mScrolllayout) out of view or back
 * by changing the top padding of a container layout. initScrollLayout must run once the views
 * exist; it records the bar height and the container's starting top padding after their first
 * layout. dispatchTouchEvent tracks each gesture, adds vertical travel to mScrolloffY and shifts
 * the padding while dragging. Past a third of the bar height it snaps to hidden or shown and
 * reports the result to the subclass through scrollCompute.
 */
package com.dradador.module.askbar.detail;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.main.BaseFragment;

public abstract class BaseScrollerActivity extends AbsActivity implements
		ScrollerListener {

	/**
	 * Points at this activity itself, so subclasses receive scrollCompute(1) when the bar is shown
	 * and scrollCompute(0) when it is hidden.
	 */
	private ScrollerListener mScrollerListener = null; //滚拉联动的布局监听器
	private int mPlaylayout_height = 0; // 播放栏布局的高度
	private int mScrolloffY = 0; // 滚动的Y
	private int paddingTop = 0;// 布局联动的Y
	protected ViewGroup mScrolllayout; // 可滚拉的播放栏
	protected ViewGroup mContainerlayout; // 滚拉联动的容器，可以是中间的内容区
	/**
	 * A move step must exceed this many pixels vertically to count, and a horizontal drift of more
	 * than twice it skips the step.
	 */
	private int MIN_OFFSET_Y = 40; // 最小的误差Y
	private float mCur_X, mPre_X; // 手指滚动的上一个X坐标点、手指滚动的下一个X坐标点
	private float mPre_Y = 0, mCur_Y = 0; // 手指滚动的上一个Y坐标点、手指滚动的下一个Y坐标点
	// 播放栏布局是否可视
	protected boolean mScrolllayoutVisviable = true;

	protected BaseFragment mBaseTabFragment = null;//当前展示的Fragment

	/**
	 * 构造方法
	 */
	public BaseScrollerActivity() {
		mScrollerListener = this;
	}

	/**
	 * 初始化滚动控件的操作
	 */
	public void initScrollLayout() {
		// 初始化滚动布局
		mScrolllayout = (ViewGroup) findViewById(R.id.scrolllayout);
		mContainerlayout = (ViewGroup) findViewById(R.id.containerlayout);
		mScrolllayout.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Until this first layout both the height and paddingTop stay 0, so drags
						// made before then use thresholds of 0.
						mPlaylayout_height = mScrolllayout.getHeight();// 只有在绘制完成，才能正确获取宽、高
						mScrolllayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);// 移除监听器
					}
				});

		mContainerlayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						paddingTop = mContainerlayout.getPaddingTop();;
						mContainerlayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);// 移除监听器
					}
				});
	}

	/**
	 * 重写触摸事件，捕获用户触摸动作,以判断mScrolllayout的状态
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With a fragment set and the bar hidden, gestures go straight to the children and cannot
		// pull the bar down.
		if (mBaseTabFragment != null && !mScrolllayoutVisviable) {
			return super.dispatchTouchEvent(event);
		}

		int temppaddingTop = paddingTop;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下的时候
			mPre_Y = event.getY();
			mPre_X = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A mostly horizontal gesture with little vertical travel is left to the children.
			if (Math.abs(mCur_X - mPre_X) > MIN_OFFSET_Y
					&& mScrolloffY <= MIN_OFFSET_Y) {
				break;
			}
			if (!mScrolllayoutVisviable) {// 隐藏的情况
				if (mScrolloffY > 0) {
					if (mScrolloffY < (mPlaylayout_height - paddingTop) / 3) {// 隐藏的高度，小于播放布局高度的三分之一的情况，收回
						temppaddingTop = -(mPlaylayout_height - paddingTop);
						mScrolloffY = 0;
						mScrolllayoutVisviable = false;
						changePaddingTop(temppaddingTop);
					}
					// 已处理，不再分发给子控件
					return true;
				}
			} else {// 显示的情况
				if (mScrolloffY > 0) {// 向上拖动的情况
					// Releasing before a third of the bar height snaps the padding back to its
					// starting value and consumes the up event.
					if (mScrolloffY < mPlaylayout_height / 3) {
						temppaddingTop = paddingTop;
						mScrolloffY = 0;
						mScrolllayoutVisviable = true;
						changePaddingTop(temppaddingTop);
					}
					// 已处理，不再分发给子控件
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mCur_Y = event.getY();
			mCur_X = event.getX();
			// mPre_Y moves only when a step is applied, so the distance is always measured from
			// the last applied point, and a step counts only once it exceeds 40 px from there.
			if (Math.abs(mCur_X - mPre_X) > (MIN_OFFSET_Y * 2)) {
				break;
			} else if (Math.abs(mCur_Y - mPre_Y) <= MIN_OFFSET_Y) {
				break;
			}
			if (!mScrolllayoutVisviable) {// 隐藏的情况
				if (mCur_Y < mPre_Y) {// 向上拖动的情况

				} else {// 向下
					if (Math.abs(mCur_Y - mPre_Y) > MIN_OFFSET_Y) {
						mScrolloffY += Math.abs(mCur_Y - mPre_Y);
						if (mScrolloffY >= (mPlaylayout_height - paddingTop) / 3) {// 显示
							mScrolloffY = 0;
							temppaddingTop = paddingTop;
							mScrolllayoutVisviable = true;
							if (mScrollerListener != null) {
								mScrollerListener.scrollCompute(1);
							}
							changePaddingTop(temppaddingTop);
							return true;
						}
						mPre_Y = mCur_Y;
						// While pulling down, the padding rises from fully hidden by the travel so
						// far.
						temppaddingTop = -(mPlaylayout_height - paddingTop)
								+ mScrolloffY;
						mScrolllayoutVisviable = false;
						changePaddingTop(temppaddingTop);
					}
				}
			} else {// 显示的情况
				if (mCur_Y > mPre_Y) {// 向下拖动的情况
				} else {// 向上
					if (Math.abs(mCur_Y - mPre_Y) > MIN_OFFSET_Y) {
						mScrolloffY += Math.abs(mCur_Y - mPre_Y);
						// Example with bar height 300 and padding 0: an upward step of 50 sets the
						// padding to -50; a further 60 makes mScrolloffY 110, above 100, so the
						// padding jumps to -300 and the bar counts as hidden.
						if (mScrolloffY > mPlaylayout_height / 3) {// 隐藏
							mScrolloffY = 0;
							temppaddingTop = -(mPlaylayout_height - paddingTop);
							mScrolllayoutVisviable = false;
							if (mScrollerListener != null) {
								mScrollerListener.scrollCompute(0);
							}
							changePaddingTop(temppaddingTop);
							return true;
						}
						mPre_Y = mCur_Y;
						temppaddingTop = paddingTop - mScrolloffY;
						mScrolllayoutVisviable = true;
						changePaddingTop(temppaddingTop);
					}
				}

			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only the top padding changes; the other three sides keep their current values.
	 */
	private void changePaddingTop(int temppaddingTop){
		mContainerlayout.setPadding(mContainerlayout.getPaddingLeft(),
				temppaddingTop, mContainerlayout.getPaddingRight(),
				mContainerlayout.getPaddingBottom());
	}
	 

}
