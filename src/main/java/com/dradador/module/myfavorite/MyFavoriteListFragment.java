/*
 * Shows the user's favorites in a paged, pull-to-refresh list, and a long press on a row can
 * delete it. onCreateView asks for the first page at index 1 and returns a LazyLoadLayout; the
 * list view itself is only built when the first reply reaches handler. GetMyFavorites and
 * DeleteMyFavoriteRequest report back through that handler. The handler pages results into the
 * shared list, advances searchCondition.StartIndex and removes deleted rows. The onLoading flag
 * ties a pull-to-refresh to its reply, and it keeps scroll or retry triggers from starting another
 * load while that reply is pending.
 */
package com.dradador.module.myfavorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import android.app.AlertDialog;
import com.dradador.android.widget.EmptyView;
import com.dradador.android.widget.LazyLoadLayout;
import com.dradador.android.widget.RefreshPageListView;
import com.dradador.elearning.R;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.myfavorite.adapter.MyFavoriteAdapter;
import com.dradador.module.myfavorite.domain.MyFravorite;
import com.dradador.module.myfavorite.request.DeleteMyFavoriteRequest;
import com.dradador.module.myfavorite.request.GetMyFavorites;
import com.dradador.module.platform.domain.SearchCondition;
import com.dradador.module.play.PlayKnowledgeListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyFavoriteListFragment
 */
@SuppressLint("HandlerLeak")
public class MyFavoriteListFragment extends BaseFragment {

	/**
	 * Fields
	 */
	private Activity activity;
	private RefreshPageListView<MyFravorite> listView;
	/**
	 * Backing rows, shared by reference with the adapter and the list view; the click handlers
	 * index into it by row id.
	 */
	private List<MyFravorite> list = new ArrayList<MyFravorite>();
	private MyFavoriteAdapter adapter;
	/**
	 * Paging state sent with every list request; StartIndex is the 1-based index of the next page
	 * to fetch.
	 */
	private SearchCondition searchCondition = new SearchCondition();
	private LazyLoadLayout mainLayout;
	/**
	 * True only between a pull-to-refresh and the next reply; footer loads do not set it.
	 */
	private boolean onLoading = false;
	/**
	 * Holds the latest delete dialog so that its buttons can dismiss it.
	 */
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		mainLayout = new LazyLoadLayout(activity);
		// Each creation starts again from the first record.
		searchCondition.StartIndex = 1;
		refreshData();
		return mainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The list view is built on the first reply of any kind, so error replies also have a
			// view to page into.
			if (!mainLayout.isMainViewInited()) {
				initMainView();
			}

			if (onLoading) {
				listView.onRefreshComplete();
				onLoading = false;
			}
			int total = msg.arg1;
			int startIndex = msg.arg2;
			List<MyFravorite> result = null;
			switch (msg.what) {
			// For a page reply, arg1 carries the total and arg2 the start index of this page. The
			// next start is SearchCount past it; for example, SearchCount 20 and start 1 give 21.
			case 10:
				result = (List<MyFravorite>) msg.obj;
				searchCondition.StartIndex = searchCondition.SearchCount
						+ startIndex;
				break;
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile,
						Toast.LENGTH_SHORT).show();
				// These cases return early, so neither the page nor the layout state changes.
				return;
			case DeleteMyFavoriteRequest.DELETEMYFAVORITE_SUCCESS:
				Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
				// In delete replies arg1 holds the row index passed to deleteMyFavorite, not a
				// total.
				int index = msg.arg1;
				list.remove(index);
				adapter.notifyDataSetChanged();
				return;
			case DeleteMyFavoriteRequest.DELETEMYFAVORITE_FAILED:
				Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
				return;
			case -19:
				Toast.makeText(activity, R.string.error_server,
						Toast.LENGTH_SHORT).show();
				// Error cases fall through to page() with a null result, and its boolean then
				// chooses between the main view and the error view.
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			if (listView.page(result, total, startIndex)) {
				mainLayout.showMainView();
			} else {
				mainLayout.showMainError();
			}
		}

	};

	private void initMainView() {
		adapter = new MyFavoriteAdapter(activity, list);
		listView = new RefreshPageListView<MyFravorite>(activity, list,
				adapter, new EmptyView(activity,
						R.drawable.empty_favorite, "收藏为空！"));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to the first page before reloading. onLoading is set after the request
				// starts so that the reply clears the refresh state.
				searchCondition.StartIndex = 1;
				refreshData();
				onLoading = true;
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// More rows are loaded only when the list reports more data and no pull-to-refresh
				// is pending.
				if (listView.hasMore() && !onLoading) {
					listView.footerLoading();
					refreshData();
				}
			}
		});

		listView.setOnMoreErrorClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the scroll trigger, used when retrying after a failed footer load.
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
				// Rows outside the adapter, such as headers or footers, report id -1; every other
				// id is an adapter position and indexes list directly.
				if (id != -1L) {
					MyFravorite item = list.get((int) id);
					// 3 is sent for course packages and 0 for everything else; the adapter's image
					// tap uses the same rule.
					int sourcetype = 0;
					if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
						sourcetype = 3;
					}
					PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
					helper.playKnowledge(getActivity(), item.KnowledgeID, item.KnowledgeType, item.FileType,item.KnowledgeFileUrl,
							item.KnowledgeTitle, item.KnowledgeImageUrl, item.HttpServerFilePath,  item.CreateDate, item.CreateUserName,
							item.ViewUrl, sourcetype);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// Returning true for id -1 also consumes the press on non-data rows.
				if (id == -1L) {
					return true;
				}
				final MyFravorite item = list.get((int) id);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity())
						.setTitle("我的收藏")
						.setMessage("你确定要删除该收藏记录吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row index travels with the request and comes back in arg1 of
								// the success message.
								deleteMyFavorite(item.ID, (int)id);
								alertDialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
				alertDialog = builder.create();
				alertDialog.show();
				// Consumes the long press, so the row's plain click (play) does not follow it.
				return true;
			}
		});
		mainLayout.setMainView(listView);
	}

	private void refreshData() {
		// Each call sends the current searchCondition, and the reply arrives as a message on
		// handler.
		GetMyFavorites request = new GetMyFavorites(handler, searchCondition);
		request.start();
	}
	
	private void deleteMyFavorite(String id, int index) {
		DeleteMyFavoriteRequest request = new DeleteMyFavoriteRequest(id, handler , index);
		request.start();
	}

}
