/*
 * Binds AppMessageWrapper entries to ListView rows using the message_subscribe_list_item layout,
 * showing the avatar, sender, title, HTML body and chat-style time from each wrapped appMessage.
 * There is a single view type. getView inflates only when no recycled row is offered and caches
 * the child views in a ViewHolder kept as the view's tag.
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

import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;

import java.util.List;

@SuppressLint("HandlerLeak")
public class TipAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference; changes by the caller show only after notifyDataSetChanged.
	 */
	private List<AppMessageWrapper> list;
	private ImageModule imageModule = App.getImageModule();

	public TipAdapter(Context context, List<AppMessageWrapper> list)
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
		// Row id equals position, so it changes when entries shift.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			// Shares its layout with the subscription rows, but layout_inner is not looked up
			// here, so that frame is left as inflated.
			convertView = layoutInflater.inflate(R.layout.message_subscribe_list_item, null);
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
		String imageUrl = appMsgWrapper.appMessage.url;
		// ic_head_default is passed as the fallback drawable for the avatar.
		imageModule.displayImageWithDefault(imageUrl, holder.ivHead, com.dradador.R.drawable.ic_head_default);
		holder.tvName.setText(appMsgWrapper.appMessage.fromname);
		holder.tvTitle.setText(appMsgWrapper.appMessage.title);
		// Html.fromHtml runs without an image getter, so img tags get no drawable from this
		// adapter.
		holder.tvContent.setText(Html.fromHtml(appMsgWrapper.appMessage.body));
		holder.tvTime.setText(TimeUtils.getTimeForChat(appMsgWrapper.appMessage.starttime));
		
		return convertView;
	}

	/**
	 * Holds the five views looked up once per inflated row.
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
