/*
 * Lists messages of type 400 a page at a time and also adds new ones as they arrive. onCreate
 * registers as an app-message listener, enters the news feed for that type and starts the first
 * query; onDestroy undoes both. Query replies and live messages all go through handler. On the
 * first message it builds the list view; it then tracks the next page in searchCondition.pageindex
 * and hands results to the list. Tapping a row stores it in TipTaskActivity's static field and
 * opens that screen.
 */
package com.dradador.module.im.appmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dradador.android.widget.LazyLoadLayout;
import com.dradador.android.widget.RefreshPageListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.appmessage.adapter.TipAdapter;
import com.dradador.module.im.appmessage.domain.AppMessageSearchCondition;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.request.MessageQueryRequest;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：TipActivity
 * 类描述：TYPE=Tip的消息列表界面
 * 
 */
@SuppressLint("HandlerLeak")
public class TipActivity extends BaseActivity implements
		XMPPModule.AppMessageListener {

	private XMPPModule xmppModule;
	private NewsFeedModule newsFeedModule;
	private Activity activity;

	private LazyLoadLayout mainLayout;
	private RefreshPageListView<AppMessageWrapper> listView;

	/**
	 * Message type this screen shows; also used as the query filter and for the title lookup.
	 */
	private int msgtype;
	/**
	 * True only from a pull-to-refresh until the next handler message, which ends the refresh
	 * spinner; footer loads never set it.
	 */
	private boolean onLoading;

	/**
	 * Backing rows shared with the adapter and the list view; a row click indexes straight into
	 * it.
	 */
	private List<AppMessageWrapper> list;
	
	private AppMessageSearchCondition searchCondition;

	public static final int ON_RECEIVE = 11;

	public TipActivity() {
		this.xmppModule = App.getXMPPModule();
		this.newsFeedModule = App.getNewsFeedModule();
		this.msgtype = 400;
		this.list = new ArrayList<AppMessageWrapper>();
		this.searchCondition = new AppMessageSearchCondition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.xmppModule.addAppMessageListener(this);
		newsFeedModule.enter(msgtype);
		setTitle(this.xmppModule.getAppMessageTypeName(msgtype));
		activity = this;
		mainLayout = new LazyLoadLayout(activity);
		setContentView(mainLayout);
		searchCondition.msgtype=msgtype; 
		refreshData();
	}

	private void initMainView() {
		TipAdapter tipAdapter = new TipAdapter(activity, list);
		listView = new RefreshPageListView<AppMessageWrapper>(activity, list,
				tipAdapter, null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts the paging at page 1.
				searchCondition.pageindex=1;
				refreshData();
				onLoading = true;
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Loads the next page only while the list reports more and no pull refresh is
				// pending.
				if (listView.hasMore() && !onLoading) {
					listView.footerLoading();
					refreshData();
				}
			}
		});
		listView.setOnMoreErrorClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listView.hasMore() && !onLoading) {
					listView.footerLoading();
					refreshData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An id of -1 marks a row not backed by the adapter's data, such as a header or
				// footer, so it is ignored.
				if(id == -1)
					return;
				AppMessageWrapper tipToDoWrapper = list.get((int)id);
				// Rows without parameters are skipped because TipTaskActivity reads msgparam entry
				// 0.
				if(tipToDoWrapper.msgparam==null||tipToDoWrapper.msgparam.size()==0)
					return;
				TipTaskActivity.appMessageWrapper=tipToDoWrapper;
				Intent intent=new Intent(activity, TipTaskActivity.class);
				startActivity(intent);
			}
		});
		mainLayout.setMainView(listView);
	}

	@Override
	public void onDestroy() {
		this.xmppModule.removeAppMessageListener(this);
		newsFeedModule.exit();
		super.onDestroy();
	}

	@Override
	public void appMessageReceived(int type, final AppMessage message) {
		if (type == msgtype) {
			this.handler.obtainMessage(ON_RECEIVE, message).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// The list view is created lazily by whichever message comes first, a page reply or a
			// live message.
			if (!mainLayout.isMainViewInited()) {
				initMainView();
			}

			if (onLoading) {
				listView.onRefreshComplete();
				onLoading = false;
			}

			int total = msg.arg1;
			int pageindex = msg.arg2;
			List<AppMessageWrapper> tipList = null;
			switch (msg.what) {

			case 10:
				tipList = (List<AppMessageWrapper>) msg.obj;
				// The next query asks for the page after the one just returned, e.g. 2 after page
				// 1.
				searchCondition.pageindex=pageindex+1;
				break;

			// Example of the recount below: 25 rows with a page size of 10 gives 25/10+1 = 3.
			case ON_RECEIVE:
				AppMessage msgRecv = (AppMessage) msg.obj;
				AppMessageWrapper tipWrapper = new AppMessageWrapper(msgRecv);
				listView.add(tipWrapper);
				// After a live message the next page is the one after the rows now shown, and the
				// handler returns early, skipping page() and the layout switch below.
				searchCondition.pageindex=list.size()/searchCondition.pagesize+1;
				return;
			case -19:

				Toast.makeText(activity, R.string.error_server,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;

			// A mobile-network notice only toasts and returns, leaving the list and layout
			// untouched.
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Error cases leave tipList null; the boolean from page() picks between the list and
			// the error view.
			if (listView.page(tipList, total, pageindex)) {
				mainLayout.showMainView();
			} else {
				mainLayout.showMainError();
			}
		};
	};

	private void refreshData() {
		MessageQueryRequest request=new MessageQueryRequest(handler,searchCondition);
		request.start();
	}
}
