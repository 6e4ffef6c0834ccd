/*
 * Draws one filled rectangle in a color taken from a resource in the constructor. Its right edge
 * comes from whatever value was last passed to setBatteryWidth, and onDraw logs that width before
 * drawing.
 */
package com.dradador.module.play.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dradador.elearning.R;

public class CustomBatteryView extends View {

	private Paint mPaint = new Paint();
	private int mBatteryWidth;

	public CustomBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.outline_title));
		mPaint.setColor(getResources().getColor(R.color.outline_title));
	}

	public CustomBatteryView(Context context) {
		this(context, null);
	}

	public void setBatteryWidth(int width) {
		mBatteryWidth = width;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("jdoe", "mBatteryWidth = " + mBatteryWidth);
		// The rectangle spans x from 5 to mBatteryWidth and y from 5 to 22, so a width of 5 or
		// less draws nothing; a width of 40 gives a 35-pixel-wide bar.
		canvas.drawRect(5, 5, mBatteryWidth, 22, mPaint);
	}

}
