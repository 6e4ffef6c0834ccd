/*
 * Binds a list of news-feed rows to list-item views, filling in the time, the body, an unread
 * badge, a name and an avatar. Friend and group-chat rows draw their body through RFTUtils with
 * face data, and all other rows render their body as HTML. A friend row with no stored name takes
 * its name and avatar from the contact module. If that name is still empty, the row shows the jid
 * and asks the contact module to sync that contact. When the sync posts SYNC_SUCCESS, the handler
 * calls notifyDataSetChanged, so getView runs again and picks up the synced name.
 */
package com.dradador.module.im.newsfeed.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.common.ImageModule;
import com.dradador.common.util.StringUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.chat.util.RFTUtils;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.im.core.domain.NewsFeed;

import java.util.List;

@SuppressLint("HandlerLeak")
public class NewsFeedAdapter extends BaseAdapter {
	
	ImageModule imageModule = Framework.getModule(ImageModule.class);
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. Every message code other than SYNC_SUCCESS is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == ContactModule.SYNC_SUCCESS)
			{
				NewsFeedAdapter.this.notifyDataSetChanged();
			}
		}
	};
	
	private ContactModule contactModule;
	
	private Context context;
	/**
	 * Held by reference, so changes the caller makes to this list show on the next
	 * notifyDataSetChanged.
	 */
	private List<NewsFeed> list;
	private LayoutInflater inflater;
	public NewsFeedAdapter(Context context, List<NewsFeed> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		
		contactModule = App.getContactModule();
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
		// position ranges over 0 to list.size() - 1, matching getCount.
		NewsFeed newsFeed = list.get(position);
		
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the view tag, so every field below must be set on
		// each call or a recycled row keeps the previous row's values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newsfeed_list_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(com.dradador.R.id.image_head);
			holder.countTextView = (TextView) convertView
					.findViewById(com.dradador.R.id.text_number);
			holder.nameTextView = (TextView) convertView
					.findViewById(com.dradador.R.id.text_title);
			holder.timeTextView = (TextView) convertView
					.findViewById(com.dradador.R.id.text_time);
			holder.bodyTextView = (TextView) convertView
					.findViewById(com.dradador.R.id.text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.timeTextView.setText(TimeUtils.getTimeForNewsFeed(newsFeed.time));
		
		switch (newsFeed.type) {
			case ContactModule.CONTACT_FRIEND:
			case ContactModule.CONTACT_MUC:
				RFTUtils.setTextBody(holder.bodyTextView, newsFeed.body, newsFeed.faceJson);
				break;
				
			default:
				holder.bodyTextView.setText(Html.fromHtml(newsFeed.body));
			break;
		}
		
		// A count of zero or below hides the badge; the GONE branch clears a badge left visible by
		// a recycled row.
		int count = newsFeed.count;
		if(count > 0)
		{
			holder.countTextView.setText(String.valueOf(count));
			holder.countTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.countTextView.setVisibility(View.GONE);
		}
		
		
		String name = newsFeed.name;
		String avatar = newsFeed.img;
		
		switch (newsFeed.type) {

		case ContactModule.CONTACT_FRIEND: {
			// Falls back to the contact record only when the row stores no name, and the avatar is
			// replaced along with it.
			if(StringUtils.isEmpty(name))
			{
				String jid = newsFeed.jid;
				Contact newsFeedContact = contactModule.get(jid);
				
				name = newsFeedContact.getName();
				avatar = newsFeedContact.getAvatar();
				
				if(StringUtils.isEmpty(name))
				{
					name = jid;
					// Shows the jid for now, for example "a@b", and requests an asynchronous
					// contact fetch that reports to the handler above.
					contactModule.get(jid, handler);
				}
			}
			
			// avatar is either the row's own img or the contact's avatar taken in the fallback
			// above.
			imageModule.displayImage(avatar, holder.imageView);
			break;
		}

		case ContactModule.CONTACT_MUC: {
			holder.imageView.setImageResource(R.drawable.message_type_groupchat);
			break;
		}
			
		default:
			// Non-chat type codes each map to one icon; any code not listed sets no image here.
			switch (newsFeed.type)
			{
				//订阅
			case 100:
				holder.imageView.setImageResource(R.drawable.message_type_subscribe);
				break;
				//荐阅
			case 600:
				holder.imageView.setImageResource(R.drawable.message_type_recommend);
				break;
			case 300:
				holder.imageView.setImageResource(R.drawable.message_type_system);
				break;
			case 500:
				holder.imageView.setImageResource(R.drawable.message_type_notice);
				break;
			case 200:
				holder.imageView.setImageResource(R.drawable.message_type_note);
				break;
			case 400:
				holder.imageView.setImageResource(R.drawable.message_type_tip);
				break;
			default:
				break;
			}
		
			break;
		}

		// The name is set after the switch so that the jid fallback from the friend branch is what
		// gets shown.
		holder.nameTextView.setText(name);

		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView countTextView;
		public TextView nameTextView;
		public TextView timeTextView;
		public TextView bodyTextView;
	}

}
