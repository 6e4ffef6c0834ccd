/*
 * Circular progress view. setProgress clamps an angle to 0–360, derives the centre label (a
 * rounded percentage, or the caller's text at 360) and requests a redraw. onDraw sizes everything
 * from the padded content square: it draws a full grey rim, a coloured arc clockwise from the top,
 * and the label scaled down to fit inside the ring.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：进度按角度（0～360）给出，中间显示百分比，满 360 度时显示调用方给的完成文字。
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	private float degrees;
	private String text = "0%";

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.parseColor("#DDDDDD"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(Color.parseColor("#2E9AE0"));
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param degrees 进度角度，百分比×3.6
	 * @param doneText 进度满 360 度时显示的文字
	 */
	public void setProgress(float degrees, String doneText) {
		this.degrees = Math.max(0f, Math.min(360f, degrees));
		// Example: 90 degrees gives 90 / 3.6 = 25, shown as "25%". 359 gives 99.7, which rounds to
		// "100%", while doneText appears only at exactly 360.
		text = this.degrees >= 360f ? doneText : Math.round(this.degrees / 3.6f) + "%";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The stroke is a twelfth of the side but at least 2 px; for example, a 120 px square
		// gives a 10 px stroke and a radius of 55.
		float stroke = Math.max(2f, size / 12f);
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The stroke is centred on the path, so subtracting one stroke width keeps the ring's
		// outer edge inside the content square.
		float r = (size - stroke) / 2f;
		bounds.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// A start of -90 begins at the top; a positive sweep runs clockwise.
		canvas.drawArc(bounds, -90, degrees, false, barPaint);
		// 文字宽度不超过圆环内径
		textPaint.setTextSize(size / 4f);
		// Using r − stroke keeps the text half a stroke clear of the ring's inner edge on each
		// side; with r 55 and stroke 10 the limit is 90 px.
		float maxWidth = 2 * (r - stroke);
		float width = textPaint.measureText(text);
		if (width > maxWidth && width > 0) {
			// Text width scales about linearly with size, so a 120 px wide label against a 90 px
			// limit is redrawn at three quarters of its size.
			textPaint.setTextSize(textPaint.getTextSize() * maxWidth / width);
		}
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// cy.
		canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
	}
}
