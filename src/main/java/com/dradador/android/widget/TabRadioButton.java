/*
 * Radio button that draws a count badge in its top-right corner whenever setNumber has stored a
 * nonzero value.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dradador.elearning.R;

public class TabRadioButton extends RadioButton {

    private int number;
    private Paint paint;

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabRadioButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Size and alignment for the badge number; centered alignment makes drawText's x the
        // middle of the text.
        paint.setTextSize(20.0f);
        paint.setStrokeWidth(5.0f);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    /**
     * The badge is painted before super.onDraw, so the button's own drawing lands on top of it.
     * With a 40 by 40 badge on a 200-pixel-wide button, bounds run from 160,0 to 200,40 and the
     * number is centered at x 180; subtracting half of ascent plus descent from half the height,
     * 20, puts the text's vertical center on the badge's center.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (number != 0) {
            // 在右上角绘制未读数量角标
            Drawable countDrawable = getResources().getDrawable(R.drawable.message_count);
            int drawableHeight = countDrawable.getIntrinsicHeight();
            int drawableWidth = countDrawable.getIntrinsicWidth();
            int top = 0;
            int bottom = top + drawableHeight;
            int left = getWidth() - drawableWidth;
            int right = left + drawableWidth;
            countDrawable.setBounds(left, top, right, bottom);
            countDrawable.draw(canvas);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            String text = String.valueOf(number);
            float y = drawableHeight / 2 - (fontMetrics.descent + fontMetrics.ascent) / 2.0f;
            float x = getMeasuredWidth() - drawableWidth / 2;
            canvas.drawText(text, x, y, paint);
        }
        super.onDraw(canvas);
    }

}
