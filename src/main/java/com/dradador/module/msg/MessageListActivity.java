/*
 * Lists the push messages of one type. init reads the type extra, defaulting to site messages,
 * sets the title and wires the ListView. onResume reloads the shared list from JpushMessageModule
 * each time the screen shows. MessageAdapter renders rows straight from that list. Tapping a row
 * opens MessageDetailActivity with the row's content URL and msgID. That screen marks the message
 * read, so the next onResume shows its title in normal weight.
 */
package com.dradador.module.msg;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.msg.JpushMessageModule.MsgProperty;
import com.dradador.module.msg.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类推送消息的列表（extra "type"），最新的在前；未读消息标题加粗，点击打开消息详情。
 */
public class MessageListActivity extends AbsActivity {
	private int type;
	/**
	 * One list instance is shared by the adapter and the click listener. It is cleared and
	 * refilled rather than replaced, so both keep seeing the same data.
	 */
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private MessageAdapter adapter;

	@Override
	public void init() {
		setContentView(R.layout.message_list_layout);
		type = getIntent().getIntExtra("type", MsgProperty.SiteMessage);
		mTitle = getTypeTitle(type);
		setTitle(mTitle);
		initActionbar();

		ListView listView = (ListView) findViewById(R.id.listview);
		// Shown while the list is empty, for example when the type has no messages.
		listView.setEmptyView(findViewById(R.id.view_empty));
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly because the ListView has no header views.
				MessageBean bean = list.get(position);
				Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
				intent.putExtra("url", bean.getContentUrl());
				intent.putExtra("msgID", bean.getMsgID());
				startActivity(intent);
			}
		});
	}

	/** 每次回到列表都重新读取，已读状态随之更新 */
	@Override
	protected void onResume() {
		super.onResume();
		list.clear();
		List<MessageBean> result = JpushMessageModule.getModule().getMsgForType(type);
		// A null result is treated as no messages.
		if (result != null) {
			list.addAll(result);
		}
		adapter.notifyDataSetChanged();
	}

	private static String getTypeTitle(int type) {
		// Any type not listed gets the generic title "消息".
		switch (type) {
		case MsgProperty.Subscribe:
			return "消息订阅";
		case MsgProperty.SiteMessage:
			return "站内信";
		case MsgProperty.Notice:
			return "系统通知";
		case MsgProperty.Remind:
			return "提醒";
		case MsgProperty.Placard:
			return "公告";
		case MsgProperty.RecommendKnowledge:
			return "知识推荐";
		default:
			return "消息";
		}
	}

	private class MessageAdapter extends BaseAdapter {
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
			// Row ids are positions, so they change when the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated; recycled rows have every field overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.message_list_item, parent,
						false);
			}
			MessageBean bean = list.get(position);
			ImageView ivHead = (ImageView) convertView.findViewById(R.id.image_head);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.text_title);
			TextView tvName = (TextView) convertView.findViewById(R.id.text_name);
			TextView tvTime = (TextView) convertView.findViewById(R.id.text_time);

			// ic_head_default is passed as the default image for the sender's picture.
			App.getImageModule().displayImageWithDefault(bean.getHeadpic(), ivHead, R.drawable.ic_head_default);
			tvTitle.setText(bean.getTitle());
			// The typeface is set in both cases because a recycled row may still be bold from an
			// unread message.
			tvTitle.setTypeface(null, bean.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
			tvName.setText(bean.getFromname());
			// A missing create date gives an empty time rather than leaving a recycled row's old
			// text.
			tvTime.setText(bean.getCreateDate() == null ? "" : TimeUtils.getTimeForChat(bean.getCreateDate()));
			return convertView;
		}
	}
}
