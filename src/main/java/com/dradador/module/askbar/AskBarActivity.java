/*
 * The top-level Q&A screen, built on BaseTabViewpagerActivity. getFragments and getTabs return
 * parallel arrays, so each fragment shows under the tab title at the same index. The action bar
 * gets a collapsible SearchView and an 提问 item. A non-blank submitted query opens AskListActivity
 * in search mode, and 提问 opens AskQuestionActivity.
 */
package com.dradador.module.askbar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradador.android.widget.SearchView;
import com.dradador.elearning.R;
import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

/**
 * 问吧首页：最新问题、问题分类、我的提问、我的回答、邀请我答；ActionBar 上可搜索问题和提问。
 */
public class AskBarActivity extends BaseTabViewpagerActivity {

	private static final int MENU_ASK = 1;

	private SearchView searchView = null;

	@Override
	public BaseFragment[] getFragments() {
		// Keep this order in step with getTabs(); the last three lists differ only in their mode.
		return new BaseFragment[] {
				new LeastAskFragment(),
				new AskCatologFragment(),
				AskListFragment.newInstance(AskListFragment.MODE_ASKED, null, null, null),
				AskListFragment.newInstance(AskListFragment.MODE_ANSWERED, null, null, null),
				AskListFragment.newInstance(AskListFragment.MODE_INVITED, null, null, null) };
	}

	@Override
	public String[] getTabs() {
		return new String[] { "最新问题", "问题分类", "我的提问", "我的回答", "邀请我答" };
	}

	@Override
	public String getActivityTitle() {
		return "问吧";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getActivityTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The themed context makes the SearchView match the action bar, and this activity receives
		// its query events.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("请输入问题关键字");
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		menu.add("搜索")
				.setIcon(R.drawable.search_drawable)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// MENU_ASK identifies this item in onOptionsItemSelected. The search item needs no ID
		// because its action view handles input.
		menu.add(Menu.NONE, MENU_ASK, Menu.NONE, "提问")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ASK) {
			startActivity(new Intent(this, AskQuestionActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 提交搜索：内容为空时提示，否则打开搜索结果页
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
			Toast.makeText(this, "搜索内容不得为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		searchView.clearFocus();
		Intent intent = new Intent(this, AskListActivity.class);
		// AskListActivity treats the presence of "content" as search mode, so the trimmed query
		// must go under exactly this key.
		intent.putExtra("content", query.trim());
		startActivity(intent);
		return true;
	}
}
