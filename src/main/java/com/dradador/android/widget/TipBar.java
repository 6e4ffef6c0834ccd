/*
 * Dismissible tip strip inflated from a layout with a left icon, a text and a close icon. The
 * attribute constructor reads icon, text size and background overrides before init applies them;
 * pressing close hides the strip and records through PrefModule that the tip identified by the
 * listener's key should not be displayed.
 */
package com.dradador.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.Framework;

public class TipBar extends LinearLayout {

    public TipBar(Context context) {
        super(context);
        init();
    }

    /**
     * Attributes come from the tipStyle style rather than attrs, so every TipBar built this way
     * gets the same overrides: index 0 left icon, 1 text size, 2 close icon, 3 background color.
     * The array is recycled right after reading.
     */
    public TipBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        typedArray = context.obtainStyledAttributes(R.style.tipStyle, R.styleable.Tip);
        left_drawable = typedArray.getDrawable(0);
        closetip_drawable = typedArray.getDrawable(2);
        tiptextSize = typedArray.getDimension(1, 15f);
        background_Color = typedArray.getColor(3, Color.TRANSPARENT);
        typedArray.recycle();
        init();

    }

    /**
     * Defaults act as sentinels: a transparent color or a size of exactly 15 keeps what the layout
     * defines, so the one-argument constructor, which reads no attributes, shows the layout
     * unchanged.
     */
    @SuppressLint("NewApi")
    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.tiplayout, null);
        if (background_Color != Color.TRANSPARENT) {
            view.setBackgroundColor(background_Color);
        }
        left_iconImageView = (ImageView) view.findViewById(R.id.left_icon);
        tiptextView = (TextView) view.findViewById(R.id.tiptext);
        closetipImageView = (ImageView) view.findViewById(R.id.closetip);

        if (left_drawable != null) {
            left_iconImageView.setImageDrawable(left_drawable);
        }
        if (tiptextSize != 15.0f) {
            tiptextView.setTextSize(tiptextSize);
        }
        if (closetip_drawable != null) {
            closetipImageView.setImageDrawable(closetip_drawable);
        }

        closetipImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener there is no key to store, so the click only logs and the tip
                // stays visible.
                if (listener == null) {
                    Log.e("TipBar", "TipKeyListener is null");
                    return;
                }
                String key = listener.getKey();
                // Hides the inflated child rather than the TipBar itself, then stores false for
                // the key through setTipDisplay.
                view.setVisibility(GONE);
                Framework.getModule(PrefModule.class).setTipDisplay(key, false);
            }
        });
        addView(view, new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)));

    }

    public void setTipKeyListener(TipKeyListener l) {
        this.listener = l;
    }

    public TipKeyListener getTipKeyListener() {
        return listener;
    }

    public void setTipText(String tiptext) {
        tiptextView.setText(tiptext);
    }

    public void setTipText(int resId) {
        tiptextView.setText(resId);
    }

    /**
     * Declared after the constructors, but these initializers run as soon as super returns, before
     * the constructor body assigns the attribute values, so those assignments are kept.
     */
    private TipKeyListener listener = null;
    private TextView tiptextView = null;
    private View view = null;
    private ImageView closetipImageView = null;
    private ImageView left_iconImageView = null;
    private Drawable left_drawable = null;
    private Drawable closetip_drawable = null;
    private TypedArray typedArray = null;
    private int background_Color = Color.TRANSPARENT;
    private float tiptextSize = 15.0f;

    public interface TipKeyListener {

        String getKey();
    }

}
