/*
 * Drives the find-knowledge screens under Robolectric against the test server. Each test opens
 * either the main screen on its find-knowledge tab or a category page, acts as a user would
 * (scrolling, pulling, tapping, using menu items, searching) and checks the rows, the started
 * intents and the server's data. Static helpers walk the view tree (views, list, rows, titles,
 * shown), fake gestures on the pull-to-refresh wrapper and rebuild action-bar menus on demand. The
 * gesture helpers assume a ListView sits exactly two levels below its pull-to-refresh view. Tests
 * share state only through Screens, whose server is reset and logged into before each test.
 */
package com.dradador.elearning;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.android.widget.EmptyView;
import com.dradador.android.widget.NestedRadioGroup;
import com.dradador.android.widget.SearchView;
import com.dradador.android.widget.SwipeViewPager;
import com.dradador.module.MainActivity;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.findknowledge.CatalogKnowledgeActivity;
import com.dradador.module.findknowledge.FindKnowledgeFragment;
import com.dradador.module.findknowledge.HotKnowledgeFragment;
import com.dradador.module.findknowledge.LeastKnowledgeFragment;
import com.dradador.module.findknowledge.KnowledgeCatalogFragment;
import com.dradador.module.findknowledge.domain.Knowledge;
import com.dradador.module.findknowledge.request.GetAllKnowledgeCatalogs;
import com.dradador.module.main.OptionManager;
import com.dradador.module.search.SearchActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Find knowledge (issue 6): hot and latest lists, categories, following one, search. */
@RunWith(RobolectricTestRunner.class)
public class FindKnowledgeTest {
	@Before
	public void setUp() throws Exception {
		// Resetting before wifi and login gives every test the server's initial data and a fresh
		// session. A test that resets again afterwards ends that session, which is how the failure
		// tests below make requests fail.
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	/** The views of a type under root, in layout order. */
	static <V extends View> List<V> views(View root, Class<V> type) {
		// Depth-first and pre-order: root comes before its children, and each child's whole
		// subtree comes before the next child, so get(0) is the first match in layout order.
		List<V> out = new ArrayList<>();
		if (type.isInstance(root))
			out.add(type.cast(root));
		// A view that is not a ViewGroup ends the recursion.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	static ListView list(View root) {
		// Throws IndexOutOfBoundsException when root holds no ListView; tab and shows wait until
		// one exists before calling it.
		return views(root, ListView.class).get(0);
	}

	/** The list's data rows (headers and footers left out). */
	static List<Object> rows(ListView list) {
		List<Object> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		// A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, and
		// unwrapping counts only data rows. For example, two headers over ten items give 10
		// entries, not 12.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		// A list with no adapter yet yields an empty result instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(a.getItem(i));
		return out;
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (Object row : rows(list))
			out.add(((Knowledge) row).Title);
		return out;
	}

	/** The user scrolls the list to its last row and lets go. */
	static void scrollToEnd(ListView list) {
		// The ListView sits in a container inside the PullToRefreshAdapterViewBase, hence two
		// getParent calls; any other nesting makes this cast fail.
		PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) list.getParent().getParent();
		int total = list.getAdapter().getCount();
		// First visible 0, with visible and total counts both equal to the adapter count, tells
		// the wrapper the last row is on screen. The idle state then follows, as it does when a
		// real scroll ends.
		ptr.onScroll(list, 0, total, total);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		View ptr = (View) list.getParent().getParent();
		// One down at y 50, 60 moves from y 60 to 650 in steps of 10, then an up at 650, all at x
		// 100 and time 0. The tests rely on this 600-pixel drag being enough to start a refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 10)
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** Visible on screen: it and all its parents. */
	static boolean shown(View v) {
		// Climbs through parents while they are Views, so the loop ends at the window's root. A
		// view with no parent counts as shown when its own visibility is VISIBLE.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	/** The main screen on its find-knowledge tab (bottom nav). */
	static FindKnowledgeFragment findKnowledge() throws Exception {
		OptionManager.logout();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Settle lets pending main-thread work from setup finish before the tab is checked, and
		// again before the fragment is looked up.
		Screens.settle();
		((NestedRadioGroup) main.findViewById(com.dradador.R.id.layout_nav)).check(R.string.nav_search);
		Screens.settle();
		// Returns the fragment OptionManager holds for this class once the tab switch has settled.
		return (FindKnowledgeFragment) OptionManager.loadFragment(FindKnowledgeFragment.class);
	}

	/** The list of the tab that shows this fragment, once it is created. */
	static ListView tab(FragmentManager fm, Class<?> type) throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals.
		Fragment[] found = { null };
		Screens.waitFor(() -> {
			// Waiting for a view that contains a ListView, not just for the fragment, covers
			// fragments that exist before their view is created. With several matches, the last
			// one found wins.
			for (Fragment f : fm.getFragments())
				if (f != null && f.getClass() == type && f.getView() != null && !views(f.getView(), ListView.class).isEmpty())
					found[0] = f;
			return found[0] != null;
		});
		return list(found[0].getView());
	}

	@Test
	public void hotAndLatestLoadPagesOfTenAtTheEndAndRefreshOnPull() throws Exception {
		FindKnowledgeFragment find = findKnowledge();
		// Both tabs live in the find-knowledge fragment's child fragment manager, not in the
		// activity's manager.
		ListView hot = tab(find.getChildFragmentManager(), HotKnowledgeFragment.class), latest = tab(find.getChildFragmentManager(), LeastKnowledgeFragment.class);
		assertTrue(Screens.waitFor(() -> titles(hot).size() == 10 && titles(latest).size() == 10));
		assertEquals("新员工入职指南", titles(hot).get(0));
		// the newest alice may see (the newer k26 is another organisation's)
		assertEquals("设计思维入门", titles(latest).get(0));
		// Each load at the end adds a page of ten: 10 becomes 20, then 25, so the hot list holds
		// 25 items alice may see. The third scroll loads nothing, which is checked after settling.
		scrollToEnd(hot);
		assertTrue(Screens.waitFor(() -> titles(hot).size() == 20));
		scrollToEnd(hot);
		assertTrue(Screens.waitFor(() -> titles(hot).size() == 25));
		scrollToEnd(hot);
		Screens.settle();
		assertEquals(25, titles(hot).size());
		// pull to refresh: the first page again, as the server now ranks it
		((ObjectNode) find("knowledges", "ID", "k25")).put("ReadCount", 999);
		pull(hot);
		assertTrue(Screens.waitFor(() -> titles(hot).size() == 10 && titles(hot).get(0).equals("设计思维入门")));
	}

	@Test
	public void tappingAnItemPlaysItAndItsDetailAreaOpensTheDetail() throws Exception {
		FindKnowledgeFragment find = findKnowledge();
		ListView hot = tab(find.getChildFragmentManager(), HotKnowledgeFragment.class);
		assertTrue(Screens.waitFor(() -> titles(hot).size() == 10));
		Activity main = find.getActivity();
		// Position 0 is the first data row; its ID k1 travels under the knowledgeID extra.
		hot.performItemClick(null, 0, 0);
		assertEquals("k1", Screens.next(main).getStringExtra("knowledgeID"));
		// getView builds a fresh view for row 1 and clicks its detail area directly. The detail
		// intent carries that row's ID, k9, and its FileType, 4.
		hot.getAdapter().getView(1, null, hot).findViewById(R.id.detail).performClick();
		Intent detail = Screens.next(main);
		assertEquals(KnowledgeInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("k9", detail.getStringExtra("id"));
		assertEquals(4, detail.getIntExtra("FileType", -1));
	}

	@Test
	public void aCategoryOpensWithItsKnowledgeAndASubCategoryFiltersIt() throws Exception {
		FindKnowledgeFragment find = findKnowledge();
		// Page 2 of the pager holds the category tab; tab below waits for its fragment's list to
		// be created.
		views(find.getView(), SwipeViewPager.class).get(0).setCurrentItem(2);
		ListView catalogs = tab(find.getChildFragmentManager(), KnowledgeCatalogFragment.class);
		assertTrue(Screens.waitFor(() -> catalogs.getAdapter() != null && !catalogs.getAdapter().isEmpty()));
		// the roots, each with the number of items alice may see in it and its sub-categories
		assertEquals(4, catalogs.getAdapter().getCount());
		View first = catalogs.getAdapter().getView(0, null, catalogs);
		// A root's name followed by its count in parentheses. The 12 matches the 12 rows the
		// category page reaches after paging below.
		assertEquals("管理技能(12)", ((TextView) first.findViewById(com.dradador.R.id.text_name)).getText().toString());
		first.performClick();
		Intent open = Screens.next(find.getActivity());
		assertEquals(CatalogKnowledgeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("c1", open.getStringExtra("id"));

		Activity catalog = Screens.start(open);
		ListView list = list(catalog.getWindow().getDecorView());
		// The category page opens with ten rows and its name on screen.
		assertTrue(Screens.waitFor(() -> titles(list).size() == 10));
		assertTrue(Screens.texts(catalog).contains("管理技能"));
		scrollToEnd(list);
		// The second page adds only 2 rows, giving 12.
		assertTrue(Screens.waitFor(() -> titles(list).size() == 12));
		GridView grid = views(catalog.getWindow().getDecorView(), GridView.class).get(0);
		// Two sub-categories. Tapping the first filters the list to exactly these four titles, in
		// this order.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> titles(list).equals(java.util.Arrays.asList("时间管理技巧", "项目管理实务", "如何进行绩效面谈", "高效团队的五个习惯"))));
	}

	@Test
	public void followingACategoryShowsAndTogglesTheStateTheServerKeeps() throws Exception {
		Activity catalog = catalog("c2", false).get(); // alice follows it
		// The followed state shows as a menu item whose ID is a string resource, so each check
		// rebuilds the menu and looks that item up.
		assertTrue(Screens.waitFor(() -> menu(catalog).findItem(R.string.catalog_attentioned) != null));
		click(catalog, R.string.catalog_attentioned);
		assertTrue(Screens.waitFor(() -> menu(catalog).findItem(R.string.catalog_attention) != null));
		// Unfollowing deletes the server's follow row; following again creates it with alice's
		// user ID, u1.
		assertNull(find("catalogFollows", "CatalogID", "c2"));
		click(catalog, R.string.catalog_attention);
		assertTrue(Screens.waitFor(() -> menu(catalog).findItem(R.string.catalog_attentioned) != null));
		assertEquals("u1", find("catalogFollows", "CatalogID", "c2").path("UserID").asText());
	}

	/** The action bar's menu as the activity and its fragments build it now. */
	static Menu menu(Activity a) {
		// A new RoboMenu on every call, so the items reflect the activity's and its fragments'
		// current state.
		Menu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static void click(Activity a, int item) {
		// findItem gives null when the item is absent; callers first wait for it to appear.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(item));
	}

	/** The stand-in's row of data[list] whose field has this value, or null. */
	static JsonNode find(String list, String field, String value) throws Exception {
		// withArray creates an empty array when the list is absent, so an unknown list gives null
		// rather than an exception.
		for (JsonNode n : Screens.server().data.withArray(list))
			if (n.path(field).asText().equals(value))
				return n;
		return null;
	}

	@Test
	public void searchListsTheKnowledgeWhoseNamesHoldTheWordAndNoMatchShowsTheEmptyView() throws Exception {
		FindKnowledgeFragment find = findKnowledge();
		// the action bar's search box
		views(menu(find.getActivity()).getItem(0).getActionView(), SearchView.class).get(0).setQuery("代码", true);
		Intent open = Screens.next(find.getActivity());
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		Activity results = Screens.start(open);
		ListView list = list(results.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> titles(list).size() == 2));
		assertEquals("代码评审清单", titles(list).get(0));
		((EditText) results.findViewById(com.dradador.R.id.edit_search)).setText(" 没有这个词 ");
		results.findViewById(R.id.searchbtn).performClick();
		Screens.settle();
		// The list is looked up again after the new search has settled.
		ListView none = list(results.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> shown(views((View) none.getParent(), EmptyView.class).get(0))));
		assertTrue(titles(none).isEmpty());
	}

	@Test
	public void aFailedFirstPageShowsTheEmptyViewWithTheServersMessage() throws Exception {
		// Resetting after setUp's login leaves the app with a session the server no longer knows.
		Screens.server().reset(); // the session the app holds has expired
		FindKnowledgeFragment find = findKnowledge();
		ListView hot = tab(find.getChildFragmentManager(), HotKnowledgeFragment.class);
		// The toast shows the server's message, and the empty view replaces the list.
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("登录已失效，请重新登录")));
		assertTrue(shown(views((View) hot.getParent(), EmptyView.class).get(0)));
		assertTrue(titles(hot).isEmpty());
	}

	@Test
	public void aFailedNextPageKeepsTheRowsAndItsFooterRetries() throws Exception {
		Activity catalog = catalog("c1", false).get();
		ListView list = list(catalog.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> titles(list).size() == 10));
		// The first page has loaded; this reset makes the next page's request fail.
		Screens.server().reset();
		scrollToEnd(list);
		View error = list.findViewById(com.dradador.R.id.listview_footer_error);
		assertTrue(Screens.waitFor(() -> shown(error)));
		// The failure keeps the rows already shown and shows the error footer.
		assertEquals(10, titles(list).size());
		// With a session again, tapping the footer retries the same page, which brings in the last
		// 2 rows and hides the error.
		Screens.login();
		error.performClick();
		assertTrue(Screens.waitFor(() -> titles(list).size() == 12 && !shown(error)));
		// nothing more to load: the footer stays hidden
		assertFalse(shown(list.findViewById(com.dradador.R.id.listview_footer_more)));
	}

	@Test
	public void aFailedFirstPageOfACategoryShowsItsErrorView() throws Exception {
		Activity catalog = catalog("c1", true).get();
		assertTrue(Screens.waitFor(() -> shown(views(catalog.getWindow().getDecorView(), EmptyView.class).get(0))));
		// The list itself is hidden while the error view shows.
		assertFalse(shown(list(catalog.getWindow().getDecorView())));
	}

	/** A category's page, with the tree loaded as the category tab loads it (then the session may expire). */
	static ActivityController<CatalogKnowledgeActivity> catalog(String id, boolean expire) throws Exception {
		boolean[] tree = { false };
		// Loads the catalog tree first, as the category tab does. The flag becomes true only for a
		// message whose what is 10, and the wait below needs exactly that.
		new GetAllKnowledgeCatalogs(new Handler() {
			public void handleMessage(Message msg) {
				tree[0] = msg.what == 10;
			}
		}).start();
		assertTrue(Screens.waitFor(() -> tree[0]));
		// The reset comes after the tree has loaded, so only the page's own request fails.
		if (expire)
			Screens.server().reset();
		// setup runs the activity through create, start and resume. The controller is returned so
		// a test can recreate the activity.
		return Robolectric.buildActivity(CatalogKnowledgeActivity.class, new Intent().putExtra("id", id)).setup();
	}

	/** The category page's list once it holds this many rows. */
	static ListView shows(Activity catalog, int rows) throws Exception {
		View decor = catalog.getWindow().getDecorView();
		// Both checks share one condition because list throws until a ListView exists.
		assertTrue(Screens.waitFor(() -> !views(decor, ListView.class).isEmpty() && titles(list(decor)).size() == rows));
		return list(decor);
	}

	@Test
	public void aCategoryShowsAgainWhenItsScreenIsRecreated() throws Exception {
		ActivityController<CatalogKnowledgeActivity> c = catalog("c1", false);
		shows(c.get(), 10);
		// recreate tears the activity down and builds a new one; c.get() then returns the new
		// instance.
		c.recreate();
		shows(c.get(), 10);
		assertTrue(Screens.texts(c.get()).contains("管理技能"));
	}

	@Test
	public void backFromASubCategoryShowsTheCategoryFromItsFirstPage() throws Exception {
		// Gives c11 a child, c111, so the grid cell at position 0 opens a page of its own instead
		// of filtering, while the leaf at position 1 filters.
		Screens.server().data.withArray("catalogs").addObject().put("ID", "c111").put("ParentID", "c11").put("CatalogName", "团队建设")
				.put("CatalogRoutingNumber", "001001001");
		Activity catalog = catalog("c1", false).get();
		List<String> first = titles(shows(catalog, 10));
		// the leaf 沟通与销售 filters the list, then 领导力 opens its own page
		GridView grid = views(catalog.getWindow().getDecorView(), GridView.class).get(0);
		grid.performItemClick(null, 1, 1);
		assertTrue(Screens.waitFor(() -> !titles(list(catalog.getWindow().getDecorView())).equals(first)));
		grid.performItemClick(null, 0, 0);
		Screens.settle();
		assertTrue(Screens.texts(catalog).contains("领导力"));
		// Back returns to c1's page, which starts again from its first ten rows, the same titles
		// as before.
		catalog.onBackPressed();
		assertEquals(first, titles(shows(catalog, 10)));
	}
}
