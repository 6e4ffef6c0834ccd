/*
 * Backs the list of push-message categories. setList swaps in a list of MsgSummary and refreshes
 * the view. getView binds each row's icon, title and unread badge, reusing convertView, and
 * getIcon maps the type to a drawable.
 */
package com.dradador.module.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.msg.JpushMessageModule.MsgProperty;
import com.dradador.module.msg.bean.MsgSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息分类列表：图标、名称和未读数
 */
public class MessageTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the adapter shows no rows before setList is called; setList keeps the
	 * caller's list itself rather than a copy, so later changes to it appear after the next
	 * refresh.
	 */
	private List<MsgSummary> list = new ArrayList<MsgSummary>();

	public MessageTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<MsgSummary> list) {
		this.list = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent but not attached, so the ListView can add the row
			// itself.
			convertView = inflater.inflate(R.layout.message_type_item, parent, false);
		}
		MsgSummary summary = list.get(position);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.image_head);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.text_title);
		TextView tvCount = (TextView) convertView.findViewById(R.id.text_number);

		ivIcon.setImageResource(getIcon(summary.type));
		tvTitle.setText(summary.title);
		// 没有未读消息时不显示数字
		if (summary.newCount > 0) {
			tvCount.setText(String.valueOf(summary.newCount));
			tvCount.setVisibility(View.VISIBLE);
		} else {
			tvCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Maps a MsgProperty type to its icon; any type not listed here, including unknown values,
	 * falls back to the system icon.
	 */
	private static int getIcon(int type) {
		switch (type) {
		case MsgProperty.Subscribe:
			return R.drawable.message_type_subscribe;
		case MsgProperty.SiteMessage:
			return R.drawable.message_type_note;
		case MsgProperty.Remind:
			return R.drawable.message_type_tip;
		case MsgProperty.Placard:
			return R.drawable.message_type_notice;
		case MsgProperty.RecommendKnowledge:
			return R.drawable.message_type_recommend;
		default:
			return R.drawable.message_type_system;
		}
	}
}
