/*
 * Draws the letters A to Z spread evenly down its height and turns touches into list jumps.
 * onTouchEvent maps the touch Y to a letter and shows it in the optional floating TextView.
 * scrollTo then asks the ListView's SectionIndexer adapter for that letter's position. setListView
 * must be called for touches to move the list, and setTextView for the letter to appear.
 */
package com.dradador.module.im.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的 A-Z 索引条：按下或滑动到某个字母时，列表跳到拼音以该字母开头的第一个联系人，
 * 并在浮动的 TextView 中显示该字母。
 */
public class ContactSideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView listView;
	private TextView textView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContactSideBar(Context context) {
		super(context);
	}

	public ContactSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y is scaled to 26 bands. For example, on a 520 px bar, y=130 gives 130*26/520 = 6, the
		// letter G. max(...,1) avoids dividing by zero before layout, and the clamp keeps drags
		// above or below the bar on A or Z.
		int index = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		char letter = LETTERS[index];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (textView != null) {
				textView.setText(String.valueOf(letter));
				textView.setVisibility(View.VISIBLE);
			}
			scrollTo(letter);
			break;
		// Any other action, such as up or cancel, hides the floating letter.
		default:
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Consumes the whole gesture so MOVE events keep arriving.
		return true;
	}

	/** 中文名的拼音首字母为小写，英文名保留原样，先按小写再按大写查找分组位置 */
	private void scrollTo(char letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		// Header views wrap the adapter, so the real adapter is unwrapped to reach its
		// SectionIndexer, and the header count is added back to the position.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			SectionIndexer indexer = (SectionIndexer) adapter;
			// getPositionForSection takes an int, so the letter is passed as its character code.
			// The indexer must number sections by character code, and -1 means no such section.
			int position = indexer.getPositionForSection(Character.toLowerCase(letter));
			if (position == -1) {
				position = indexer.getPositionForSection(letter);
			}
			if (position != -1) {
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.GRAY);
		// Text size is 80% of the smaller of band height and bar width. Each baseline sits 20% of
		// a band above the band's bottom; for example, with 20 px bands, A's baseline is at 16 px.
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}
}
