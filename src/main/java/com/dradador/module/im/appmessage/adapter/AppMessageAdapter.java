/*
 * Binds a list of AppMessageWrapper entries to ListView rows, one row per entry. getView inflates
 * message_common_list_item only when no recycled view is offered, and caches the child views in a
 * ViewHolder stored as the view's tag. It then fills the avatar, sender, title, HTML body and
 * chat-style time from the wrapped appMessage. Rows whose msgtype is 300 hide the avatar and the
 * sender.
 */
package com.dradador.module.im.appmessage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.android.widget.HtmlImageGetter;
import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;

import java.util.List;

/**
 * 通用消息适配器
 * 
 */
@SuppressLint("HandlerLeak")
public class AppMessageAdapter extends BaseAdapter
{
	/**
	 * Kept so each row's HtmlImageGetter can be built with it.
	 */
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, so getCount and getItem read the caller's list live, and the caller must
	 * call notifyDataSetChanged after changing it.
	 */
	private List<AppMessageWrapper> list;
	private ImageModule imageModule = App.getImageModule();

	public AppMessageAdapter(Context context, List<AppMessageWrapper> list)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids move whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
		// from its tag.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.message_common_list_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(com.dradador.R.id.image_head);
			holder.tvName = (TextView) convertView.findViewById(com.dradador.R.id.text_name);
			holder.tvTitle = (TextView) convertView.findViewById(com.dradador.R.id.text_title);
			holder.tvContent = (TextView) convertView.findViewById(com.dradador.R.id.text_content);
			holder.tvTime = (TextView) convertView.findViewById(com.dradador.R.id.text_time);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		AppMessageWrapper appMsgWrapper = (AppMessageWrapper) getItem(position);
		
		int msgtype = appMsgWrapper.appMessage.msgtype;
		// Both branches set visibility because a recycled row may still be GONE from an earlier
		// msgtype 300 row; for example, a 300 row followed by a 200 row would otherwise keep a
		// hidden avatar.
		if (msgtype == 300)
			holder.ivHead.setVisibility(View.GONE);
		else
		{
			holder.ivHead.setVisibility(View.VISIBLE);
			String imageUrl = appMsgWrapper.appMessage.url;
			imageModule.displayImageWithDefault(imageUrl, holder.ivHead, com.dradador.R.drawable.ic_head_default);
		}
			
		if(msgtype == 300)
			holder.tvName.setVisibility(View.GONE);
		else
		{
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvName.setText(appMsgWrapper.appMessage.fromname);
		}
		holder.tvTitle.setText(appMsgWrapper.appMessage.title);
		// The HtmlImageGetter, tied to tvContent, is asked for a drawable for each img tag in
		// body; no tag handler is passed.
		holder.tvContent.setText(Html.fromHtml(appMsgWrapper.appMessage.body, new HtmlImageGetter(holder.tvContent, context), null));
		holder.tvTime.setText(TimeUtils.getTimeForChat(appMsgWrapper.appMessage.starttime));
		return convertView;
	}

	/**
	 * One instance per inflated row, reached through the row's tag.
	 */
	public class ViewHolder
	{
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
	}
}
