/*
 * Binds a list of chat messages to two row layouts, one for sent and one for received messages,
 * and reuses row views through a view holder. For each row getView formats the time and shows
 * either text with inline emoji through RFTUtils.setTextBody or a single image whose URL is read
 * from the message's serverImages JSON. It then loads an avatar. Avatars and names for received
 * rows come from contactModule.get, which is handed this adapter's handler; a SYNC_SUCCESS message
 * on that handler redraws all rows.
 */
package com.dradador.module.im.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.ImageModule;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.chat.util.RFTUtils;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.im.core.ext.FaceJson;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ChatMessageAdapter extends BaseAdapter {

	private List<ChatMessage> list;
	private LayoutInflater inflater;
	private ContactModule contactModule = App.getContactModule();
	private ImageModule imageModule = App.getImageModule();
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the adapter;
	 * messages other than SYNC_SUCCESS are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ContactModule.SYNC_SUCCESS) {
				notifyDataSetChanged();
			}
		}
	};

	public ChatMessageAdapter(List<ChatMessage> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for a sent row and 1 for any other relation, which getView shows as received.
		ChatMessage message = (ChatMessage) getItem(position);
		return message.relation == 0 ? 0 : 1;
	}

	/**
	 * Must match the two values returned by getItemViewType so ListView only hands back a recycled
	 * view inflated from the same layout, which lets getView trust convertView's layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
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
		ChatMessage message = list.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		// A new row is inflated only when no recycled view exists; the holder is stored as the tag
		// so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = inflater.inflate(R.layout.chat_item_send, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_item_recv, null);
			}
			holder.nameText = (TextView) convertView
					.findViewById(com.dradador.R.id.text_name);
			holder.timeText = (TextView) convertView
					.findViewById(com.dradador.R.id.text_time);
			holder.headImage = (ImageView) convertView
					.findViewById(com.dradador.R.id.image_head);
			holder.contentText = (TextView) convertView
					.findViewById(com.dradador.R.id.text_content);
			holder.contentImage = (ImageView) convertView
					.findViewById(com.dradador.R.id.image_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String time = TimeUtils.getTimeForChat(message.time);
		holder.timeText.setText(time);

		// Both visibilities are set in each branch because a recycled row may have shown the other
		// kind of content. An empty serverImages means a text message.
		if (StringUtils.isEmpty(message.serverImages)) {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentImage.setVisibility(View.GONE);

			RFTUtils.setTextBody(holder.contentText, message.body,
					message.faceJson);
		} else {
			holder.contentText.setVisibility(View.GONE);
			holder.contentImage.setVisibility(View.VISIBLE);

			FaceJson faceJson = JsonUtils.fromJson(message.serverImages,
					new TypeReference<FaceJson>() {
					});
			String url = faceJson.ServerURL;

			imageModule.displayImage(url, holder.contentImage);

			holder.contentImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		// group messages carry the sender's jid in ext
		String jid = message.ext != null ? message.ext : message.target;
		String head = null;
		// Sent rows use the account's own photo; received rows look up the contact for the jid
		// chosen above.
		if (type == 0) {
			head = App.getPrefModule().getAccountPhotoURL();
		} else {
			Contact contact = contactModule.get(jid, handler);
			head = contact.getAvatar();
			// A sender name is shown only for messages with ext set, falling back to the contact's
			// jid when the name is empty, and followed by a full-width colon.
			if (message.ext != null) {
				String name = contact.getName();
				if (StringUtils.isEmpty(name)) {
					name = contact.getJid();
				}
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText(name + "：");
			} else {
				holder.nameText.setVisibility(View.GONE);
			}
		}

		imageModule.displayImageWithDefault(head, holder.headImage,
				com.dradador.R.drawable.ic_head_default);
		return convertView;
	}

	private class ViewHolder {
		public TextView nameText;
		public TextView timeText;
		public ImageView headImage;
		public TextView contentText;
		public ImageView contentImage;
	}

}
