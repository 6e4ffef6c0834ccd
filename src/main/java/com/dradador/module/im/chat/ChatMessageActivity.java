/*
 * Runs one chat screen for a target JID: it loads the latest stored history, lets the user send
 * text, emoji and camera photos, and appends messages as the XMPP layer reports them sent or
 * received. Every listener callback and background result is posted to one handler, which updates
 * the list and the connection bar. Paging works through count and totalCount: pulling from the top
 * asks the history module for ten more messages and replaces the list contents. The newsFeedModule
 * enter and exit calls and the XMPP listener registrations bracket the activity's life in onCreate
 * and onDestroy.
 */
package com.dradador.module.im.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradador.common.NetModule;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.ChatMessageHistoryModule;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.XMPPModule.ChatMessageListener;
import com.dradador.module.im.XMPPModule.ConnectionListener;
import com.dradador.module.im.chat.adapter.ChatMessageAdapter;
import com.dradador.module.im.chat.util.Emoji;
import com.dradador.module.im.chat.util.FileUploadRequest;
import com.dradador.module.im.chat.util.RFTUtils;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.main.OptionManager;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ChatMessageActivity extends BaseActivity implements ChatMessageListener, ConnectionListener {
	private static final String TAG = ChatMessageActivity.class.getSimpleName();
	
	/**
	 * Handler code posted when the news feed module refuses a text or photo message.
	 */
	private static final int SEND_FAILED = -100;
	
	/**
	 * Set from intent extras in onCreate; type defaults to 0 and is passed on to
	 * newsFeedModule.enter.
	 */
	private String targetJID;
	private String targetName;
	private int type;
	
	private PullToRefreshListView listView;
	private ChatMessageAdapter adapter;
	private List<ChatMessage> list;
	
	//输入框
	private EditText inputEdit;
	private ImageButton sendBtn;
	private ImageButton emojiBtn;
	private ImageButton imageBtn;
	//表情框
	private GridView emojiGrid;
	private Dialog emojiDialog;
	
	private View viewStatus;
	private View viewError;
	private View viewLoading;
	
	/**
	 * count is how many history messages are requested or shown, and totalCount is the stored
	 * total for this JID. Both grow by one for each sent or received message, and refreshData
	 * compares them to decide whether older pages remain.
	 */
	private long count = 0;
	private long totalCount = 0;
	private static final long PAGE_COUNT = 10;
	
	/**
	 * Handler code for a finished history reload; obj is the new list, or null when nothing older
	 * remains.
	 */
	private static final int LOAD_HISTORY = 210;
	
	/**
	 * Shared module instances taken from App when the activity object is created.
	 */
	private XMPPModule xmppModule = App.getXMPPModule();
	private NewsFeedModule newsFeedModule = App.getNewsFeedModule();
	private NetModule netModule = App.getNetModule();
	private ChatMessageHistoryModule chatMessageHistoryModule = App.getChatMessageHistoryModule();

	/**
	 * Created with the activity on the UI thread, so its messages are handled there; all list and
	 * view changes go through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case FileUploadRequest.UPLOAD_FAILED:
				Toast.makeText(ChatMessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// Codes 0 and 1 come from sendMessageSuccess and receiveMessageSuccess and are handled
			// alike: append, bump both counters, and scroll to the end.
			case 0:
				list.add((ChatMessage) msg.obj);
				count++;
				totalCount++;
				adapter.notifyDataSetChanged();
				
				moveListEnd();
				break;
			case 1:
				list.add((ChatMessage) msg.obj);
				count++;
				totalCount++;
				adapter.notifyDataSetChanged();
				
				moveListEnd();
				break;
			case SEND_FAILED:
				Toast.makeText(ChatMessageActivity.this, "消息发送失败，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			// After a lost or failed connection, the bar stays hidden while the network is
			// reachable. Otherwise it shows the error view and toasts any text carried in obj.
			case XMPPModule.STATUS_CONFLICT:
			case XMPPModule.STATUS_ERROR:
			case XMPPModule.STATUS_DISCONNECTED:
				if (netModule.isAvailable()) {
					viewStatus.setVisibility(View.GONE);
				} else {
					viewStatus.setVisibility(View.VISIBLE);
					viewError.setVisibility(View.VISIBLE);
					viewLoading.setVisibility(View.GONE);
					String errorMsg = (String) msg.obj;
					if (StringUtils.isNotEmpty(errorMsg)) {
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case XMPPModule.STATUS_CONNECTING:
				viewStatus.setVisibility(View.VISIBLE);
				viewError.setVisibility(View.GONE);
				viewLoading.setVisibility(View.VISIBLE);
				break;
			// A null obj leaves the list untouched, but the pull-to-refresh spinner is still
			// closed below.
			case LOAD_HISTORY:
				Object obj = msg.obj;
				if (obj!=null) {
					List<ChatMessage> result = (List<ChatMessage>) obj;
					// The contents are swapped on the same list object that was handed to the
					// adapter, not by assigning a new list.
					list.clear();
					list.addAll(result);
					adapter.notifyDataSetChanged();
				}
				//加载完成
				listView.onRefreshComplete();
				moveListEnd();
				break;
			// obj is the upload result string, which becomes the photo message payload; a false
			// return from the module posts SEND_FAILED.
			case FileUploadRequest.UPLOAD_SUCCESS:
				String input = msg.obj.toString();
				
				//发送消息
				if (!newsFeedModule.sendPhotoMessage(input)) {
					handler.sendEmptyMessage(SEND_FAILED);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Only a successful camera capture is handled. The thumbnail bitmap from the "data" extra is
	 * uploaded in the background, and the outcome reaches the handler as UPLOAD_SUCCESS or
	 * UPLOAD_FAILED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK==resultCode && (ACTION_IMAGE_CAPTURE==requestCode)){
	        Bundle bundle=data.getExtras();
	        //获取相机返回的数据，并转换为图片格式
	        Bitmap bm = (Bitmap)bundle.get("data");
	        FileUploadRequest request=new FileUploadRequest(handler,bm);
	        request.start();
	    }
	}
	private static final int ACTION_IMAGE_CAPTURE=200;

	/**
	 * Registers the XMPP listeners first. It then reads jid, name and type from the intent and
	 * enters the news feed module with them before any view is built. History loading comes last
	 * because the adapter and moveListEnd need the list view in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		xmppModule.addChatMessageListener(this);
		xmppModule.addConnectionListener(this);
		
		//获取传来的参数
		Intent intent = getIntent();
		targetJID = intent.getStringExtra("jid");
		targetName=intent.getStringExtra("name");
		type=intent.getIntExtra("type", 0);
		
		// 初始化模块
		
		newsFeedModule.enter(type,targetJID,targetName);
		count = 0;
		totalCount = 0;
		//设置标题
		setTitle(targetName);

		viewStatus = findViewById(R.id.chat_error_bar);
		viewStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				ChatMessageActivity.this.startActivity(intent);
			}
		});
		
		viewError = viewStatus.findViewById(R.id.error);
		viewLoading = viewStatus.findViewById(R.id.loading);

		inputEdit = (EditText) findViewById(R.id.chat_input_edit);
		inputEdit.addTextChangedListener(new TextWatcher() {

			// Send is enabled only while the trimmed input is non-empty, so whitespace alone
			// cannot be sent.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
					sendBtn.setEnabled(false);
				} else {
					sendBtn.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		sendBtn = (ImageButton) findViewById(R.id.chat_send_button);
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is cleared before sending. The message joins the list only when the
				// XMPP module later calls chatMessageSended, not through this click.
				String input = inputEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(input)) {
					inputEdit.setText("");
					sendBtn.setEnabled(false);
					
					//发送消息
					if (!newsFeedModule.sendNormalMessage(input)) {
						handler.sendEmptyMessage(SEND_FAILED);
					}
				}
			}
		});

		emojiBtn = (ImageButton) findViewById(R.id.chat_emoji_button);
		emojiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEmojiDialog();
			}
		});

		imageBtn = (ImageButton) findViewById(R.id.chat_image_button);
		imageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, ACTION_IMAGE_CAPTURE);
			}
		});

		// Sets the bar from the current status once; later changes arrive through onStatusChanged
		// and the handler.
		switch(xmppModule.getStatus()){
		case XMPPModule.STATUS_CONFLICT:
		case XMPPModule.STATUS_ERROR:
		case XMPPModule.STATUS_DISCONNECTED:
			if (netModule.isAvailable()) {
				viewStatus.setVisibility(View.GONE);
			}
			break;
		case XMPPModule.STATUS_CONNECTING:
			viewStatus.setVisibility(View.VISIBLE);
			viewError.setVisibility(View.GONE);
			viewLoading.setVisibility(View.VISIBLE);
			break;
		default:
	
			break;
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.chat_message_list);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		// TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list scrolled to the bottom as items are added.
		listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		// Only a pull from the top triggers a refresh, which loads older history.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
		
		//读取历史信息
		totalCount = chatMessageHistoryModule.getChatMessagesCount(targetJID);
		
		list = chatMessageHistoryModule.getChatMessages(targetJID, PAGE_COUNT);
		count = list.size();
		// With more than three messages the list fills from the bottom; shorter conversations
		// start at the top.
		if (count > 3) {
			listView.getRefreshableView().setStackFromBottom(true);
		}
		adapter = new ChatMessageAdapter(list, ChatMessageActivity.this);
		listView.setAdapter(adapter);
		
		moveListEnd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows each Emoji bitmap as an ImageView in the emoji grid; every item id is 0.
	 */
	public class EmojiAdapter extends BaseAdapter {
		private List<Emoji> list;
		public EmojiAdapter(List<Emoji> list) {
			super();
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Emoji item=(Emoji) getItem(position);
			// recycled views must show the bitmap of the current position
			ImageView i = convertView == null ? new ImageView(ChatMessageActivity.this) : (ImageView) convertView;
			i.setImageBitmap(item.Bitmap);
			return i;
		}
	}
	

	/**
	 * Builds a fresh six-column grid and dialog on each call. A tap appends the text that
	 * RFTUtils.insertEmoji gives for that position to the input and closes the dialog.
	 */
	private void showEmojiDialog() {
		emojiGrid = new GridView(this);
		
		List<Emoji> emojiList=RFTUtils.emojiList;
		EmojiAdapter adapter=new EmojiAdapter(emojiList);
		emojiGrid.setAdapter(adapter);
		
		emojiGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
				inputEdit.append(RFTUtils.insertEmoji(position));
				emojiDialog.dismiss();
			}
		});
		
		emojiGrid.setNumColumns(6);//每行显示个数  
		emojiGrid.setHorizontalSpacing(1);//横向间距
		emojiGrid.setVerticalSpacing(1);//纵向间距
		emojiGrid.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		emojiGrid.setGravity(Gravity.CENTER);

		emojiDialog = new Dialog(this);
		emojiDialog.setContentView(emojiGrid);
		emojiDialog.setTitle("表情");
		emojiDialog.show();
	}

	/**
	 * While fewer messages than the total are loaded, grows the window by PAGE_COUNT and reloads
	 * that many. Example: with 25 stored and 10 loaded, count becomes 20, then 30. After that
	 * count is not below totalCount, so null is posted and only the spinner closes.
	 */
	private void refreshData() {
		List<ChatMessage> result = null;
		if (count < totalCount) {
			count = count+PAGE_COUNT;
			result = chatMessageHistoryModule.getChatMessages(targetJID, count);
		} 

		handler.obtainMessage(LOAD_HISTORY, result).sendToTarget();
	}
	
	/**
	 * Selects the position at the adapter's item count plus two, for example 12 for 10 items; it
	 * is called after every change to the list.
	 */
	private void moveListEnd() {
		int count = adapter.getCount();
		listView.getRefreshableView().setSelection(count + 1 + 1);
	}
	
	/**
	 * Up navigation hides the soft keyboard before finishing; other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			OptionManager.hideInputSoft(ChatMessageActivity.this);
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Undoes the listener registrations and the news feed enter from onCreate, so this activity
	 * gets no more callbacks.
	 */
	@Override
	protected void onDestroy() {
		xmppModule.removeChatMessageListener(this);
		xmppModule.removeConnectionListener(this);
		newsFeedModule.exit();
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Status codes are reused directly as handler what values, so the XMPPModule status constants
	 * must not clash with the activity's own codes.
	 */
	@Override
	public void onStatusChanged(int status, String errorMsg) {
		handler.sendEmptyMessage(status);
	}

	private void sendMessageSuccess(ChatMessage message) {
		handler.obtainMessage(0, message).sendToTarget();
	}

	private void receiveMessageSuccess(ChatMessage message) {
		handler.obtainMessage(1, message).sendToTarget();
	}

	/**
	 * Posted for every sent message, with no check on its target.
	 */
	@Override
	public void chatMessageSended(ChatMessage message) {
		sendMessageSuccess(message);
	}

	/**
	 * Only messages whose target matches this screen's JID are shown; others are ignored here.
	 */
	@Override
	public void chatMessageReceived(ChatMessage message) {
		if (targetJID.equals(message.target)) {
			receiveMessageSuccess(message);
		}
	}
	
}
