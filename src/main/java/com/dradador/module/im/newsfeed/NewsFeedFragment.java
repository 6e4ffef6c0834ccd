/*
 * Lists news-feed entries for chats and app messages, with a status bar that reflects the XMPP
 * connection state. The fragment registers with the news-feed and XMPP modules when its view is
 * created and unregisters in onDestroy. Their callbacks only post message codes to a Handler,
 * which refreshes the list or toggles the status bar, error and loading views. The list field is
 * shared with the adapter, so each refresh refills it in place. Tapping an entry opens the chat
 * screen for friend and group types, or an app-message screen chosen by type for the rest.
 */
package com.dradador.module.im.newsfeed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.NetModule;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.appmessage.AppMessageActivity;
import com.dradador.module.im.appmessage.RecommendActivity;
import com.dradador.module.im.appmessage.SubscribeActivity;
import com.dradador.module.im.appmessage.TipActivity;
import com.dradador.module.im.appmessage.domain.Msgtype;
import com.dradador.module.im.chat.ChatMessageActivity;
import com.dradador.module.im.core.domain.NewsFeed;
import com.dradador.module.im.newsfeed.adapter.NewsFeedAdapter;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewsFeedFragment extends BaseFragment implements NewsFeedModule.NewsFeedListener, XMPPModule.ConnectionListener
{

	private NewsFeedAdapter adapter;
	private ListView listView;
	private List<NewsFeed> list = new ArrayList<NewsFeed>();
	private NewsFeedModule newsFeedModule = App.getNewsFeedModule();
	private XMPPModule xmppModule = App.getXMPPModule();
	private NetModule netModule = App.getNetModule();
	private View viewStatus, viewError, viewLoading;

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that built the fragment; listener callbacks post here so that view changes happen on that
	 * thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			// msg.what is NEWSFEED_CHANGED, an XMPP status code, or 10, which carries a list of
			// Msgtype in obj.
			switch (msg.what) {
				case NewsFeedModule.NEWSFEED_CHANGED:
					refreshData();
					break;
				case XMPPModule.STATUS_CONNECTING:
					viewStatus.setVisibility(View.GONE);
					viewError.setVisibility(View.GONE);
					viewLoading.setVisibility(View.VISIBLE);
					break;
				case XMPPModule.STATUS_LOGINED:
				// Codes 202 and 203 hide the bar just as STATUS_LOGINED does.
				case 202:
				case 203:
					viewStatus.setVisibility(View.GONE);
					break;
				case XMPPModule.STATUS_DISCONNECTED:
				case XMPPModule.STATUS_ERROR:
				case XMPPModule.STATUS_CONFLICT:
				{
					// While the network is available the bar stays hidden even on disconnect; only
					// when offline are the error view and any message shown.
					if(netModule.isAvailable())
						viewStatus.setVisibility(View.GONE);
					else
					{
						viewStatus.setVisibility(View.VISIBLE);
						viewError.setVisibility(View.VISIBLE);
						viewLoading.setVisibility(View.GONE);
						// Messages posted by onStatusChanged carry no obj, so errorMsg is null on
						// that path and no toast appears.
						String errorMsg  = (String) msg.obj;
						if(StringUtils.isNotEmpty(errorMsg))
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
						
					break;
				}
				case 10:
					// obj must hold a List of Msgtype; the module is updated first so that the
					// refresh below reads the new app messages.
					List<Msgtype> msgtypes = (List<Msgtype>) msg.obj;
					newsFeedModule.updateAppMessages(msgtypes);
					refreshData();
					break;
			}			
		}
	};
	
	
	/**
	 * Refills the list instance the adapter was built with instead of replacing it; it needs the
	 * adapter, so it can only run once onCreateView has set it.
	 */
	private void refreshData()
	{
		this.list.clear();
		this.list.addAll(newsFeedModule.getAll());
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		xmppModule.addConnectionListener(this);
		newsFeedModule.addListener(this);
		
		View view = inflater.inflate(R.layout.newsfeed_fragment2, null);
		viewStatus = view.findViewById(R.id.chat_error_bar);
		viewStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
				getActivity().startActivity(intent);   				
			}
		});
		viewError = viewStatus.findViewById(R.id.error);
		viewLoading = viewStatus.findViewById(R.id.loading);
		
		this.listView = (ListView) view.findViewById(R.id.newsfeed_list);
		// An empty view only shows if it is in the hierarchy, so it is added beside the list
		// before setEmptyView.
		TextView tvEmpty = new TextView(getActivity());
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setText("暂时没有新消息");
		tvEmpty.setVisibility(View.GONE);
		((ViewGroup)listView.getParent()).addView(tvEmpty);
		listView.setEmptyView(tvEmpty);
		this.adapter = new NewsFeedAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsFeed newsFeed = (NewsFeed) adapter.getItem(position);
				int type = newsFeed.type;
				// types 0 and 1 are chat messages, all others are app messages
				if(type == ContactModule.CONTACT_FRIEND || type == ContactModule.CONTACT_MUC){
					Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("jid", newsFeed.jid);
					intent.putExtra("name", newsFeed.name);
					getActivity().startActivity(intent);
				}
				else{
					// Types other than 400, 100 and 600 fall back to the generic app-message
					// screen.
					Class<?> clazz = AppMessageActivity.class;
					switch(type)
					{
					case 400 :
						clazz = TipActivity.class;
						break;
					case 100 :
						clazz = SubscribeActivity.class;
						break;
					case 600:
						clazz = RecommendActivity.class;
						
					}

					Intent intent = new Intent(getActivity(), clazz);
					
					intent.putExtra("type", type);
					getActivity().startActivity(intent);	
				}
			}
			
		});
		refreshData();
		// Sets the bar for the status at creation time; when offline and disconnected it is left
		// as the layout defines it.
		switch (xmppModule.getStatus()) {
			case XMPPModule.STATUS_CONNECTING:
				viewStatus.setVisibility(View.VISIBLE);
				viewError.setVisibility(View.GONE);
				viewLoading.setVisibility(View.VISIBLE);
				break;
			case XMPPModule.STATUS_DISCONNECTED:
			case XMPPModule.STATUS_ERROR:
			case XMPPModule.STATUS_CONFLICT:
				if(netModule.isAvailable())
					viewStatus.setVisibility(View.GONE);
				break;				
			}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so for disconnected, error and conflict it shows the bar even
		// when onCreateView hid it because the network was available.
		switch (xmppModule.getStatus()) {
		case 203:
		case 202:
		case XMPPModule.STATUS_LOGINED:
			viewStatus.setVisibility(View.GONE);
			break;
		case XMPPModule.STATUS_DISCONNECTED:
		case XMPPModule.STATUS_ERROR:
		case XMPPModule.STATUS_CONFLICT:
			viewStatus.setVisibility(View.VISIBLE);
			break;				
		}
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public void onDestroy() {
		xmppModule.removeConnectionListener(this);
		newsFeedModule.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onNewsFeedChanged(NewsFeed newsFeed) {
		handler.sendEmptyMessage(NewsFeedModule.NEWSFEED_CHANGED);
	}
	
	@Override
	public void onStatusChanged(int status, String msg) {
		// The status code becomes the message code, and the text in msg is not forwarded.
		handler.sendEmptyMessage(status);		
	}

}
