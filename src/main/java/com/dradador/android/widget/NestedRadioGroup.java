/*
 * Single-choice group for radio buttons placed anywhere in its subtree, with the chosen button
 * tracked by view id. Every child added is scanned recursively, and each RadioButton found gets a
 * shared listener. When a button turns checked, that listener unchecks the previous one and
 * records the new id. check() sets buttons directly while a guard flag stops the shared listener
 * from reacting, then reports the id to the group listener.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 与 RadioGroup 相同的单选组，但 RadioButton 可以嵌套在子布局里（底部导航的按钮各自带角标等）。
 * 按钮按 id 区分，check(id) 与点击按钮都会通知 OnCheckedChangeListener。
 */
public class NestedRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestedRadioGroup group, int checkedId);
	}

	private int checkedId = View.NO_ID;
	/**
	 * True only while the group itself calls setChecked, so the callback that results is ignored.
	 */
	private boolean protectFromCheckedChange;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 由 check() 引起的状态变化不在这里处理
			if (protectFromCheckedChange || !isChecked) {
				// Unchecks are ignored because the group performs them itself when another button
				// is chosen.
				return;
			}
			if (checkedId != View.NO_ID) {
				setCheckedStateForView(checkedId, false);
			}
			setCheckedId(buttonView.getId());
		}
	};

	public NestedRadioGroup(Context context) {
		super(context);
	}

	public NestedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only views added through this method are scanned, together with their descendants at
		// that moment.
		bindRadioButtons(child);
	}

	/** 给子树里所有的 RadioButton 挂上监听，并记下已选中的那个（布局里 checked 的按钮） */
	private void bindRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				// If the layout marks several buttons as checked, the last one scanned wins and
				// the earlier ones are unchecked.
				if (checkedId != View.NO_ID && checkedId != button.getId()) {
					setCheckedStateForView(checkedId, false);
				}
				checkedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindRadioButtons(group.getChildAt(i));
			}
		}
	}

	public void check(int id) {
		// Checking the current id again does nothing. check(View.NO_ID) clears the selection and
		// still notifies the listener.
		if (id != View.NO_ID && id == checkedId) {
			return;
		}
		if (checkedId != View.NO_ID) {
			setCheckedStateForView(checkedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	private void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// An id with no RadioButton in the subtree is skipped here, but check() still records it
		// through setCheckedId.
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			protectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}
}
