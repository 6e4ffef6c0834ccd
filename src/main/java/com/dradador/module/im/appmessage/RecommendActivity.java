/*
 * Shows the recommendation feed, fixed to message type 600, as a paged, pull-to-refresh expandable
 * list. Each message is a group, and its recommended knowledge items are the children. onCreate
 * registers for pushed messages and starts the first MessageQueryRequest. Query replies and pushes
 * both come back as Messages on one handler, which builds the list view on its first message and
 * moves the shared searchCondition's page index forward. Tapping a child opens the knowledge
 * detail screen, unless its type cannot be opened there.
 */
package com.dradador.module.im.appmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dradador.android.widget.LazyLoadLayout;
import com.dradador.android.widget.RefreshPageExpandableListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants.FileType;
import com.dradador.module.common.KnowledgeConstants.KnowledgeType;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.appmessage.adapter.RecommendAdapter;
import com.dradador.module.im.appmessage.domain.AppMessageSearchCondition;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.domain.KnowledgeRecommend;
import com.dradador.module.im.appmessage.request.MessageQueryRequest;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RecommendActivity extends BaseActivity implements XMPPModule.AppMessageListener {

	/**
	 * The what code for pushed messages; it must differ from 10, -19, -18 and 2, which share the
	 * handler's switch.
	 */
	public static final int ON_RECEIVE = 11;

	private Activity activity;

	private LazyLoadLayout mainLayout;

	private RefreshPageExpandableListView<AppMessageWrapper> listView;

	private XMPPModule xmppModule = App.getXMPPModule();
	private NewsFeedModule newsFeedModule = App.getNewsFeedModule();

	/**
	 * The screen shows this type only, and pushes of any other type are dropped.
	 */
	private int msgtype = 600;
	private List<AppMessageWrapper> list = new ArrayList<AppMessageWrapper>();
	/**
	 * Reused by every request; the handler and the refresh listener update its pageindex.
	 */
	private AppMessageSearchCondition searchCondition = new AppMessageSearchCondition();

	/**
	 * True only between a pull-to-refresh and the next handler message; footer loads leave it
	 * false.
	 */
	private boolean onLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		xmppModule.addAppMessageListener(this);

		// Paired with exit in onDestroy.
		newsFeedModule.enter(msgtype);
		setTitle(xmppModule.getAppMessageTypeName(msgtype));

		activity = this;
		mainLayout = new LazyLoadLayout(activity);
		// Padding is in pixels, not density-scaled units.
		mainLayout.setPadding(32, 0, 32, 16);
		setContentView(mainLayout);

		searchCondition.msgtype = msgtype;
		refreshData();
	}

	/**
	 * Runs once, from the handler on its first message, so listView stays null until then.
	 */
	private void initMainView() {
		RecommendAdapter adapter = new RecommendAdapter(activity, list);
		listView = new RefreshPageExpandableListView<AppMessageWrapper>(activity, list, adapter, null);
		// A transparent selector keeps the tap highlight from showing on rows.
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				searchCondition.pageindex = 1;
				refreshData();
				// Set after the request starts, yet in time: the handler's messages are queued and
				// cannot run until this callback returns.
				onLoading = true;
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips loading while no page is left or a pull-to-refresh is pending.
				if (listView.hasMore() && !onLoading) {
					listView.footerLoading();
					refreshData();
				}
			}
		});
		// The footer's retry after a failed load, under the same guard as reaching the last row.
		listView.setOnMoreErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView.hasMore() && !onLoading) {
					listView.footerLoading();
					refreshData();
				}
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consumes every group tap, so groups never collapse or expand when tapped.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (id != -1) {
					// The group position indexes the messages in list, and the child position
					// indexes that message's msgparam items.
					KnowledgeRecommend knowledgeRecommend = list.get(groupPosition).msgparam.get(childPosition);
					// knowledge types 4, 5 and 7 cannot be opened here
					if (knowledgeRecommend.KnowledgeType == KnowledgeType.Zip
							|| knowledgeRecommend.KnowledgeType == KnowledgeType.Problem
							|| knowledgeRecommend.KnowledgeType == KnowledgeType.Exam) {
						Toast.makeText(activity, R.string.unsuportTypeToastContent, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(activity, KnowledgeInfoActivity.class);
						intent.putExtra("name", knowledgeRecommend.Title);
						intent.putExtra("id", knowledgeRecommend.ID);
						intent.putExtra("viewUrl", knowledgeRecommend.ViewUrl);
						intent.putExtra("KnowledgeType", knowledgeRecommend.KnowledgeType);
						intent.putExtra("FileType", knowledgeRecommend.FileType);
						// Only a Course whose file is a CoursePackage gets source type 3; every
						// other openable item gets 0.
						if (knowledgeRecommend.KnowledgeType == KnowledgeType.Course && knowledgeRecommend.FileType == FileType.CoursePackage) {
							intent.putExtra("SourceType", 3);
						} else {
							intent.putExtra("SourceType", 0);
						}
						activity.startActivity(intent);
					}
				}
				// Returns true in all cases, so the list takes no default action for the child
				// tap.
				return true;
			}
		});
		mainLayout.setMainView(listView);
	}

	@Override
	public void onDestroy() {
		// Removed first so that no further pushes get queued for this screen.
		xmppModule.removeAppMessageListener(this);
		newsFeedModule.exit();
		super.onDestroy();
	}

	@Override
	public void appMessageReceived(int msgtype, AppMessage appMessage) {
		if(msgtype == this.msgtype) {
			// Hands the message to the handler so the list is changed only on the handler's
			// thread.
			handler.obtainMessage(ON_RECEIVE, appMessage).sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The view has to exist before the steps below touch listView, whichever message
			// arrives first.
			if (!mainLayout.isMainViewInited()) {
				initMainView();
			}

			// Stops the pull-to-refresh indicator whatever the reply turns out to be.
			if (onLoading) {
				listView.onRefreshComplete();
				onLoading = false;
			}

			// arg1 is the total and arg2 the page start index, both from the request.
			int total = msg.arg1;
			int startIndex = msg.arg2;

			List<AppMessageWrapper> wraps = null;
			switch (msg.what) {
			case 10:
				// a page of query results
				wraps = (List<AppMessageWrapper>) msg.obj;
				// For example, a reply with arg2 = 4 makes the next request ask for page 5.
				searchCondition.pageindex = startIndex + 1;
				break;
			// The error codes show a toast and leave wraps null; page() then decides between the
			// main view and the error view.
			case -19:
				Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				// Returns before page(), so neither the rows nor the layout state change.
				return;
			case ON_RECEIVE:
				AppMessage appMessage = (AppMessage) msg.obj;
				AppMessageWrapper wrapper = new AppMessageWrapper(appMessage);
				listView.add(wrapper);
				// A pushed item shifts the paging offsets, so the next query asks for the page
				// after the rows now shown.
				searchCondition.pageindex = list.size() / searchCondition.pagesize + 1;
				// With 23 groups and a page size of 10, the index above becomes 23 / 10 + 1 = 3.
				// Returning skips page(), so a push leaves the layout view as it is.
				return;
			}

			// page() merges the group rows; false shows the layout's error view.
			if (listView.page(wraps, total, startIndex)) {
				mainLayout.showMainView();
			} else {
				mainLayout.showMainError();
			}
		}
	};

	/**
	 * Each call starts a fresh request built from the shared condition; its reply arrives on the
	 * handler.
	 */
	private void refreshData() {
		MessageQueryRequest request = new MessageQueryRequest(handler, searchCondition);
		request.start();
	}

}
