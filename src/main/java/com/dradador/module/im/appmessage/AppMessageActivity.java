/*
 * Shows a paged, pull-to-refresh list of app messages of one type, taken from the launching
 * intent, and adds messages of that type pushed while the screen is open. onCreate registers for
 * pushes and starts the first MessageQueryRequest. Query results and pushes both arrive as
 * Messages on the one handler, which builds the list view on its first message. The shared
 * searchCondition carries the type and the next page index between requests. list backs the
 * adapter, the list view and the click handler alike.
 */
package com.dradador.module.im.appmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dradador.module.im.appmessage.adapter.AppMessageAdapter;
import com.dradador.module.im.appmessage.domain.AppMessageSearchCondition;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.request.MessageQueryRequest;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.main.OptionManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppMessageActivity extends BaseActivity implements XMPPModule.AppMessageListener {

	/**
	 * The what code for pushed messages; it must differ from 10, -19, -18 and 2, which share the
	 * handler's switch.
	 */
	public static final int ON_RECEIVE = 11;

	private Activity activity;

	private LazyLoadLayout mainLayout;

	private RefreshPageListView<AppMessageWrapper> listView;

	private XMPPModule xmppModule = App.getXMPPModule();
	private NewsFeedModule newsFeedModule = App.getNewsFeedModule();

	/**
	 * Pushes whose type differs from this value are dropped in appMessageReceived.
	 */
	private int msgtype;
	private List<AppMessageWrapper> list = new ArrayList<AppMessageWrapper>();
	/**
	 * One condition object is reused by every request; the handler moves its pageindex forward
	 * after each page or push.
	 */
	private AppMessageSearchCondition searchCondition = new AppMessageSearchCondition();

	/**
	 * True only from a pull-to-refresh until the next handler message; footer loads never set it.
	 */
	private boolean onLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		xmppModule.addAppMessageListener(this);

		// Falls back to type 300 when the intent carries no "type" extra.
		msgtype = getIntent().getIntExtra("type", 300);
		// Paired with exit in onDestroy.
		newsFeedModule.enter(msgtype);
		setTitle(xmppModule.getAppMessageTypeName(msgtype));

		activity = this;
		// The layout shows its loading state until the handler installs and shows the list view.
		mainLayout = new LazyLoadLayout(activity);
		setContentView(mainLayout);

		searchCondition.msgtype = msgtype;
		refreshData();
	}

	/**
	 * Called once, from the handler on its first message, so the list view is null until a result
	 * or push has arrived.
	 */
	private void initMainView() {
		AppMessageAdapter adapter = new AppMessageAdapter(activity, list);
		listView = new RefreshPageListView<AppMessageWrapper>(activity, list, adapter, null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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
				// Skips the load when there is no further page or a pull-to-refresh is still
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses id rather than position, because position also counts header rows; rows
				// that are not data report id -1.
				if (id != -1) {
					final AppMessageWrapper wrapper = list.get((int) id);
					// only these message types have a detail page
					switch (msgtype) {
					case 200:
					case 300:
					case 500:
						// The detail screen reads this static field in onCreate, so it must be set
						// before the screen starts.
						AppMessageDetailActivity.wrapper = wrapper;
						OptionManager.startActivity(activity, AppMessageDetailActivity.class);
						break;
					default:
						break;
					}
				}
			}
		});
		mainLayout.setMainView(listView);
	}

	@Override
	public void onDestroy() {
		// Removed first so that no further pushes get queued for a screen that is going away.
		xmppModule.removeAppMessageListener(this);
		newsFeedModule.exit();
		list.clear();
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
			// Whatever message comes first, the view has to exist before the steps below touch
			// listView.
			if (!mainLayout.isMainViewInited()) {
				initMainView();
			}

			if (onLoading) {
				listView.onRefreshComplete();
				onLoading = false;
			}

			// arg1 is the total and arg2 the page start index that the request reported.
			int total = msg.arg1;
			int startIndex = msg.arg2;

			List<AppMessageWrapper> wraps = null;
			switch (msg.what) {
			case 10:
				// a page of query results
				wraps = (List<AppMessageWrapper>) msg.obj;
				// For example, a reply with arg2 = 2 makes the next request ask for page 3.
				searchCondition.pageindex = startIndex + 1;
				break;
			// Both error codes leave wraps null and fall through to page(), whose result picks the
			// main view or the error view.
			case -19:
				Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				// Returns before page(), so the list and the layout state stay as they were.
				return;
			case ON_RECEIVE:
				AppMessage appMessage = (AppMessage) msg.obj;
				AppMessageWrapper wrapper = new AppMessageWrapper(appMessage);
				listView.add(wrapper);
				// After a live insert the paging offsets no longer hold, so the next query asks
				// for the page after the rows now shown.
				searchCondition.pageindex = list.size() / searchCondition.pagesize + 1;
				// With 25 rows and a page size of 10, the index above becomes 25 / 10 + 1 = 3 by
				// integer division. Returning here skips page(), so a push never switches the
				// layout view.
				return;
			}

			// page() merges the rows at startIndex; a false result shows the layout's error view
			// instead.
			if (listView.page(wraps, total, startIndex)) {
				mainLayout.showMainView();
			} else {
				mainLayout.showMainError();
			}
		}
	};

	/**
	 * Each call starts a new request with the shared condition; its reply comes back to the
	 * handler.
	 */
	private void refreshData() {
		MessageQueryRequest request = new MessageQueryRequest(handler, searchCondition);
		request.start();
	}

}
