/*
 * Adapts a list of Muc objects to a ListView. It inflates muc_list_item rows and shows each room's
 * naturalName in text_title.
 */
package com.dradador.module.im.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.im.core.domain.Muc;

import java.util.List;

/**
 * 群列表，每行显示群名称
 */
public class MucListAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference. Changes to it show after notifyDataSetChanged.
	 */
	private List<Muc> list;

	public MucListAdapter(List<Muc> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they don't stay with a room when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; recycled rows have their text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.muc_list_item, parent, false);
		}
		Muc muc = list.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.text_title);
		tvName.setText(muc.naturalName);
		return convertView;
	}
}
