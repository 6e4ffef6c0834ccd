/*
 * Binds AppMessageWrapper entries to subscription rows in a ListView. Each row shows the avatar,
 * sender, title, HTML body and time from appMessage. When the wrapper carries a non-empty
 * msgparam, the first KnowledgeRecommend is also shown as a small card inside the row's inner
 * FrameLayout. getItemViewType decides the row type by that test, and getView uses the same test
 * to decide whether to build the card.
 */
package com.dradador.module.im.appmessage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.domain.KnowledgeRecommend;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SubscribeAdapter extends BaseAdapter
{
	/**
	 * View types returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1.
	 */
	private static final int KNOWLEDGE = 0;
	private static final int NORMAL = 1;
	
	
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by reference with the caller; refresh the adapter after changing it.
	 */
	private List<AppMessageWrapper> list;
	private ImageModule imageModule = App.getImageModule();

	public SubscribeAdapter(Context context, List<AppMessageWrapper> list)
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
		return position;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		AppMessageWrapper wrapper = list.get(position);
		// Null and empty msgparam both mean NORMAL, so the get(0) in getView only runs when at
		// least one entry exists.
		if (wrapper.msgparam == null || wrapper.msgparam.size() == 0)
			return NORMAL;
		return KNOWLEDGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			// Both view types inflate this same layout, which must contain layout_inner.
			convertView = layoutInflater.inflate(R.layout.message_subscribe_list_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(com.dradador.R.id.image_head);
			holder.tvName = (TextView) convertView.findViewById(com.dradador.R.id.text_name);
			holder.tvTitle = (TextView) convertView.findViewById(com.dradador.R.id.text_title);
			holder.tvContent = (TextView) convertView.findViewById(com.dradador.R.id.text_content);
			holder.tvTime = (TextView) convertView.findViewById(com.dradador.R.id.text_time);
			holder.fvInner = (FrameLayout) convertView.findViewById(com.dradador.R.id.layout_inner);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		AppMessageWrapper appMsgWrapper = (AppMessageWrapper) getItem(position);
		String imageUrl = appMsgWrapper.appMessage.url;
		imageModule.displayImageWithDefault(imageUrl, holder.ivHead, com.dradador.R.drawable.ic_head_default);
		holder.tvName.setText(appMsgWrapper.appMessage.fromname);
		holder.tvTitle.setText(appMsgWrapper.appMessage.title);
		// The body is rendered as HTML with no image getter.
		holder.tvContent.setText(Html.fromHtml(appMsgWrapper.appMessage.body));
		holder.tvTime.setText(TimeUtils.getTimeForChat(appMsgWrapper.appMessage.starttime));
		
		View inner = null;
		// Cleared on every bind so a recycled row does not keep the card of the row it showed
		// before.
		holder.fvInner.removeAllViews();
		if(getItemViewType(position) == KNOWLEDGE)
		{
			// Only the first entry is shown; a msgparam of three items shows item 0's title and
			// image alone.
			KnowledgeRecommend item = appMsgWrapper.msgparam.get(0);
			// A new card view is inflated on every bind of a KNOWLEDGE row, not cached in the
			// holder.
			inner = layoutInflater.inflate(R.layout.message_subscribe_list_item_knowledge, null);
			ImageView ivInner = (ImageView) inner.findViewById(com.dradador.R.id.image_inner);
			TextView tvInner = (TextView) inner.findViewById(com.dradador.R.id.text_inner);
			tvInner.setText(item.Title);
			imageModule.displayImageWithDefault(item.ImageUrl, ivInner, com.dradador.R.drawable.ic_item_default);
		}
		
		// inner stays null for NORMAL rows, which leaves the cleared frame empty.
		if (inner != null)
			holder.fvInner.addView(inner);
		
		return convertView;
	}

	/**
	 * Cached in the row's tag; fvInner is the container the knowledge card is added to.
	 */
	public class ViewHolder
	{
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public FrameLayout fvInner;
	}
}
