/*
 * Lists the knowledge items of one catalog under a grid of its child catalogs, and lets the user
 * follow or unfollow the catalog. Background requests report back through one Handler: message 10
 * delivers a page of items, 11 the follow state, 13 a finished follow toggle, and negative codes
 * errors. The grid and list are built lazily on the first message of any kind. A grid tap either
 * opens a deeper catalog in the activity or narrows the list to one leaf child, with
 * searchCondition carrying paging and the catalog filter between requests.
 */
package com.dradador.module.findknowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dradador.android.widget.GridViewInside;
import com.dradador.android.widget.LazyLoadLayout;
import com.dradador.android.widget.PageListView;
import com.dradador.elearning.R;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.findknowledge.adapter.CatalogGridAdapter;
import com.dradador.module.findknowledge.adapter.KnowledgeAdapter;
import com.dradador.module.findknowledge.domain.Catalog;
import com.dradador.module.findknowledge.domain.Knowledge;
import com.dradador.module.findknowledge.request.AttentionKnowledgeCatalog;
import com.dradador.module.findknowledge.request.CancelAttentionKnowledgeCatalog;
import com.dradador.module.findknowledge.request.CatalogSearchCondition;
import com.dradador.module.findknowledge.request.GetKnowledgesByCatalog;
import com.dradador.module.findknowledge.request.IsAttentionCatalog;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.play.PlayKnowledgeListHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CatalogKnowledgeFragment extends BaseFragment {
	private LazyLoadLayout mainLayout;
	public Catalog parentCatalog;
	private List<Catalog> catalogList;
	private List<Knowledge> list;
	private CatalogGridAdapter gridAdapter;
	private CatalogKnowledgeActivity activity;
	private LayoutInflater layoutInflater;
	private GridViewInside gridView;
	private PageListView<Knowledge> listView;
	/**
	 * -1 means no leaf child is selected and the list covers the whole parent catalog; otherwise
	 * it indexes catalogList.
	 */
	private int selectedIndex;
	/**
	 * Shared by every list request from this fragment; StartIndex moves forward after each page so
	 * the next load continues where the last one ended.
	 */
	private CatalogSearchCondition searchCondition = new CatalogSearchCondition();

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Whichever reply arrives first, list or follow state, builds the views, since both
			// requests start together in onCreateView.
			if (!mainLayout.isMainViewInited())
				initMainView();
			List<Knowledge> tempList = null;
			// For list replies arg1 is the total item count and arg2 the start index of the page
			// that was sent.
			int totalCount = msg.arg1;
			int startIndex = msg.arg2;
			switch (msg.what) {
			case -19:
				Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case -13:
			case -11:
				// These two codes leave the screen as it is.
				return;
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				return;
			case 10: // knowledge list loaded
				tempList = (List<Knowledge>) msg.obj;
				// The next page starts right after this one: with a SearchCount of 10 and a page
				// starting at 1, the next request asks from 11.
				searchCondition.StartIndex = searchCondition.SearchCount + startIndex;
				break;
			case 11: // attention state received
				parentCatalog.IsAttentioned = (Boolean) msg.obj;
				// Rebuilds the options menu so onCreateOptionsMenu shows the label matching the
				// new state.
				activity.invalidateOptionsMenu();
				return;
			case 13: // attention toggled
				// The toggle reply carries no state, so the local flag is flipped rather than read
				// back.
				parentCatalog.IsAttentioned = parentCatalog.IsAttentioned ? false : true;
				activity.invalidateOptionsMenu();
				return;
			default:
				break;
			}
			// Errors and unlisted codes reach here with a null list; the paging view's result
			// picks the main view or the error view.
			if (listView.page(tempList, totalCount, startIndex))
				mainLayout.showMainView();
			else
				mainLayout.showMainError();
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// The string resource IDs double as menu item IDs, which is how onOptionsItemSelected
		// tells follow from unfollow.
		if (parentCatalog.IsAttentioned)
			menu.add(Menu.NONE, R.string.catalog_attentioned, Menu.NONE, R.string.catalog_attentioned).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		else
			menu.add(Menu.NONE, R.string.catalog_attention, Menu.NONE, R.string.catalog_attention).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.string.catalog_attention:
			// Only sends the request; the flag flips when message 13 comes back.
			new AttentionKnowledgeCatalog(handler, parentCatalog.ID).start();
			break;
		case R.string.catalog_attentioned:
			new CancelAttentionKnowledgeCatalog(handler, parentCatalog.ID).start();
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setCatalog must be called before this fragment is attached; a fragment the system
		// restores finds its catalog again by the ID setCatalog kept in its arguments.
		if (parentCatalog == null)
			parentCatalog = CatalogManager.getCatalog(getArguments().getString("id"));
		setHasOptionsMenu(true);
		activity = (CatalogKnowledgeActivity) getActivity();
		activity.setTitle(parentCatalog.CatalogName);
		layoutInflater = LayoutInflater.from(activity);
		mainLayout = new LazyLoadLayout(activity);
		// A rebuilt view (back from a sub-catalog) loads the whole catalog again from its first
		// page.
		selectedIndex = -1;
		searchCondition.StartIndex = 1;
		refreshData();
		requestAttention();
		return mainLayout;
	}

	private void initMainView() {
		// getChildren returns the tree's own children list for this ID, so the ID must be one
		// CatalogManager stored.
		catalogList = CatalogManager.getChildren(parentCatalog.ID);
		gridAdapter = new CatalogGridAdapter(activity, catalogList);
		gridView = (GridViewInside) layoutInflater.inflate(R.layout.catalog_grid, null);
		gridView.setAdapter(gridAdapter);
		gridView.setSelector(com.dradador.R.drawable.shape_transparent);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Catalog temp = catalogList.get(position);
				// A catalog with children opens as a new fragment on the back stack instead of
				// filtering this list.
				if (CatalogManager.hasChildren(temp.ID))
					activity.changeFragment(temp);
				else {
					// Tapping the selected leaf again clears the filter, e.g. tapping position 2
					// twice goes 2, then -1.
					if (position == selectedIndex)
						selectedIndex = -1;
					else
						selectedIndex = position;
					gridAdapter.setSelectedIndex(selectedIndex);
					// A new filter restarts paging from the first item.
					searchCondition.StartIndex = 1;
					refreshData();
				}
			}
		});

		KnowledgeAdapter adapter = new KnowledgeAdapter(activity, handler);
		adapter.setList(list);
		listView = new PageListView<Knowledge>(activity, list, adapter, gridView, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose id is -1 are skipped; any other id indexes list directly. Course
				// packages play with source type 3, everything else with 0.
				if (id != -1) {
					Knowledge knowledge = list.get((int) id);
					int sourcetype;
					if (knowledge.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && knowledge.FileType == KnowledgeConstants.FileType.CoursePackage)
						sourcetype = 3;
					else
						sourcetype = 0;
					PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
					helper.playKnowledge(getActivity(), knowledge.ID, knowledge.KnowledgeType, knowledge.FileType, knowledge.KnowledgeFileUrl,
							knowledge.Title, knowledge.ImageUrl, knowledge.HttpServerFilePath, knowledge.CreateDate, knowledge.CreateUserName,
							knowledge.ViewUrl, sourcetype);

				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end and tapping the footer error both fetch the next page only
				// while more items remain, showing the footer loading state meanwhile.
				if (listView.hasMore()) {
					listView.footerLoading();
					refreshData();
				}
			}
		});
		listView.setOnMoreErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView.hasMore()) {
					listView.footerLoading();
					refreshData();
				}
			}
		});

		mainLayout.setMainView(listView);
	}

	public void setCatalog(Catalog catalog) {
		parentCatalog = catalog;
		Bundle args = new Bundle();
		args.putString("id", catalog.ID);
		setArguments(args);
	}

	private void refreshData() {
		// The list is created here, before the first reply, because initMainView hands this
		// instance to the adapter and the paging view.
		if (list == null)
			list = new ArrayList<Knowledge>();
		// With no selected child the filter is the parent's routing number, otherwise the selected
		// leaf's.
		if (selectedIndex == -1)
			searchCondition.CatalogRoutingNumber = parentCatalog.CatalogRoutingNumber;
		else
			searchCondition.CatalogRoutingNumber = catalogList.get(selectedIndex).CatalogRoutingNumber;
		GetKnowledgesByCatalog request = new GetKnowledgesByCatalog(handler, searchCondition);
		request.start();
	}

	private void requestAttention() {
		IsAttentionCatalog request = new IsAttentionCatalog(handler, parentCatalog.ID);
		request.start();
	}
}
