/*
 * Caches the child views of a list row by id, so each findViewById lookup runs once per row view.
 */
package com.dradador.module.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子View缓存：以SparseArray作为convertView的tag，按id缓存findViewById的结果。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// This takes over the tag of convertView; any other object stored in that tag would make
		// this cast fail.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// A null result is stored as well, but get returns null for it, so a missing id is
			// searched for again on every call.
			holder.put(id, child);
		}
		return (T) child;
	}
}
