/*
 * Combines a pull-to-refresh list with a stack of empty, loading and error views and a footer of
 * more, loading and error rows, and decides which of them shows from one State field. init
 * supplies the backing list, total and adapter and builds every child view, so it must come first.
 * A show* call records the request kind; onDataChanged then merges the fetched page according to
 * that state and chooses the footer, or showError reacts to a failure.
 */
package com.dradador.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradador.R;

import java.util.List;

@SuppressLint("ViewConstructor")
public class BasePullLoadingListView<T> extends LinearLayout {

    /** 列表状态 */
    public enum State {
        EMPTY(0x00), LOADED(0x01), LOADED_MORE(0x02), LOADED_FAILED(0x10), LOADED_MORE_FAILED(0x11), REFRESHING(0x22), LOADING(0x20), LOADING_MORE(0x21);

        private int mIntValue;

        /**
         * Linear scan over all constants; an unknown code such as 0x05 gives EMPTY rather than
         * null, while 0x21 gives LOADING_MORE.
         */
        static State mapIntToValue(final int stateInt) {
            for (final State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return EMPTY;
        }

        private State(final int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    protected static LinearLayout.LayoutParams LAYOUT_PARAMS = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    /**
     * Held as an Activity because initUI needs its getLayoutInflater; both constructors cast, so
     * passing any other Context throws ClassCastException.
     */
    private Activity context;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;

    private View emptyView;
    private LinearLayout emptyContainer;
    private LoadingView emptyLoading;
    private ErrorView emptyError;

    private View footerContainer;
    private View footerError;
    private View footerLoading;
    private View footerMore;

    private State currentStatus = State.EMPTY;
    /**
     * Held by reference: initData and onDataChanged clear and fill this same object, so the
     * caller's list always reflects what is shown.
     */
    private List<T> currentList;
    private int currentTotal;

    public BasePullLoadingListView(Context context) {
        super(context);
        this.context = (Activity) context;
    }

    public BasePullLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
    }

    /**
     * Must run before any other method, since it creates the list, the empty stack and the footer
     * views they all touch.
     */
    public void init(List<T> list, int total, BaseAdapter adapter) {
        currentList = list;
        currentTotal = total;
        this.adapter = adapter;
        initUI();
    }

    /**
     * Has effect only after init, when emptyView exists, and ignores null; the new view replaces
     * the old one in the container, becomes the list's empty view and starts hidden.
     */
    public void setEmptyView(View view) {
        if (view != null && emptyView != null) {
            emptyContainer.removeView(emptyView);
            emptyView = view;
            emptyContainer.addView(emptyView, LAYOUT_PARAMS);
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(View.GONE);
        }
    }

    public EmptyView getEmptyView() {
        return (EmptyView) emptyView;
    }

    public void setTurnOnPullToRefresh(boolean TurnOnPullToRefresh) {
        this.listView.TURNON_PULLTOREFRESH = TurnOnPullToRefresh;
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        this.setOrientation(LinearLayout.VERTICAL);
        listView = new PullToRefreshListView(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.AnimationStyle.FLIP);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setScrollingWhileRefreshingEnabled(false);
        listView.getLoadingLayoutProxy().setPullLabel("下拉可以刷新");
        listView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("松开可以刷新");

        LayoutInflater inflater = context.getLayoutInflater();

        // 初始化空View容器
        emptyContainer = new LinearLayout(context);
        emptyContainer.setLayoutParams(LAYOUT_PARAMS);

        emptyView = new EmptyView(context);
        emptyContainer.addView(emptyView, LAYOUT_PARAMS);

        emptyLoading = new LoadingView(context);
        emptyContainer.addView(emptyLoading, LAYOUT_PARAMS);

        emptyError = new ErrorView(context);
        emptyContainer.addView(emptyError, LAYOUT_PARAMS);

        // The container is added before the list and registered as its empty view, so the library
        // shows it in place of the list while the adapter has no rows.
        addView(emptyContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setEmptyView(emptyContainer);
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        footerContainer = inflater.inflate(R.layout.listview_footer_container, null);
        footerMore = footerContainer.findViewById(R.id.listview_footer_more);
        footerLoading = footerContainer.findViewById(R.id.listview_footer_loading);
        footerError = footerContainer.findViewById(R.id.listview_footer_error);

        // Footer added before setAdapter, since older ListView versions refuse footers added after
        // an adapter is set.
        listView.getRefreshableView().addFooterView(footerContainer);
        listView.setAdapter(adapter);
    }

    public State getState() {
        return currentStatus;
    }

    public void initData() {
        currentList.clear();
        currentTotal = 0;
        currentStatus = State.EMPTY;
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Only acts while the list is empty; with rows already shown, state and views stay as they are
     * so the existing content remains visible.
     */
    public void showLoading() {
        if (currentList.isEmpty()) {
            currentStatus = State.LOADING;
            emptyLoading.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyError.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the header refresh animation and hides the whole empty stack; onDataChanged later
     * ends it through onRefreshComplete.
     */
    public void showRefreshing() {
        currentStatus = State.REFRESHING;
        listView.setRefreshing(false);

        emptyLoading.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyError.setVisibility(View.GONE);
    }

    /**
     * Swaps the footer to its loading row; the resulting LOADING_MORE state makes the next
     * onDataChanged append rather than replace.
     */
    public void showLoadingMore() {
        currentStatus = State.LOADING_MORE;

        footerMore.setVisibility(View.GONE);
        footerLoading.setVisibility(View.VISIBLE);
        footerError.setVisibility(View.GONE);
    }

    /**
     * Only LOADING_MORE and LOADING are handled: a failed page shows the footer error row, while a
     * failed first load disables pulling and shows the error view of the empty stack. Any other
     * state, REFRESHING included, leaves state and views unchanged.
     */
    public void showError() {
        if (currentStatus == State.LOADING_MORE) {
            currentStatus = State.LOADED_MORE_FAILED;
            footerLoading.setVisibility(View.GONE);
            footerMore.setVisibility(View.GONE);
            footerError.setVisibility(View.VISIBLE);
        } else if (currentStatus == State.LOADING) {
            currentStatus = State.LOADED_FAILED;
            listView.setMode(PullToRefreshBase.Mode.DISABLED);

            emptyLoading.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            emptyError.setVisibility(View.VISIBLE);

            listView.onRefreshComplete();
        }
    }

    private void showLoadingStop() {
        emptyLoading.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyError.setVisibility(View.GONE);
    }

    private void showListMore() {
        currentStatus = State.LOADED_MORE;
        if (currentList.size() == 0) {
            showLoadingStop();
        }
        footerMore.setVisibility(View.VISIBLE);
        footerLoading.setVisibility(View.GONE);
        footerError.setVisibility(View.GONE);
    }

    /**
     * Used when nothing more remains: an empty list becomes EMPTY with the empty view shown,
     * otherwise LOADED, and every footer row is hidden.
     */
    private void showListLoaded() {
        if (currentList.size() == 0) {
            currentStatus = State.EMPTY;
            emptyView.setVisibility(View.VISIBLE);
            emptyLoading.setVisibility(View.GONE);
        } else {
            currentStatus = State.LOADED;
            showLoadingStop();
        }

        footerMore.setVisibility(View.GONE);
        footerLoading.setVisibility(View.GONE);
        footerError.setVisibility(View.GONE);
    }

    /**
     * Sets the state without touching any view, which lets a caller choose which branch the next
     * onDataChanged takes.
     */
    public void setCurrentState(State state) {
        currentStatus = state;
    }

    /**
     * The state from the last show* call picks the merge: EMPTY, REFRESHING and LOADING replace
     * the list, LOADING_MORE appends, and any other state leaves list and total alone. With 20
     * rows, 20 appended and total 55, size 40 is below 55 so the more row shows; with total 40 the
     * list counts as fully loaded.
     */
    public void onDataChanged(List<T> list, int total) {
        switch (currentStatus) {
            case EMPTY:
                currentList.clear();
                currentList.addAll(list);
                currentTotal = total;
                break;

            case REFRESHING:
                listView.onRefreshComplete();
                currentList.clear();
                currentList.addAll(list);
                currentTotal = total;
                break;

            case LOADING:
                showLoadingStop();
                currentList.clear();
                currentList.addAll(list);
                currentTotal = total;
                break;

            case LOADING_MORE:
                currentList.addAll(list);
                currentTotal = total;
                break;

            default:
                break;
        }

        // Pulling stays disabled after a failed first load; every other state turns it back on,
        // undoing initData.
        if (currentStatus != State.LOADED_FAILED) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        int currentSize = currentList.size();
        // A zero size always counts as loaded, so an empty result never shows the more row even
        // when the total is positive.
        if (currentTotal > currentSize && currentSize != 0) {
            showListMore();
        } else {
            showListLoaded();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts one item at the index and bumps the total without changing state or footer; an index
     * outside 0..size throws IndexOutOfBoundsException from List.add.
     */
    public void onDataChanged(int location, T t) {
        currentList.add(location, t);
        currentTotal++;
        adapter.notifyDataSetChanged();
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void onRefreshComplete() {
        listView.onRefreshComplete();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        footerMore.setOnClickListener(listener);
    }// 点击获取更多

    public void setOnErrorClickListener(OnClickListener listener) {
        emptyError.setOnClickListener(listener);
    }// 点击重新加载

    public void setOnMoreErrorClickListener(OnClickListener listener) {
        footerError.setOnClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> listener) {
        listView.setOnRefreshListener(listener);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<ListView> listener) {
        listView.setOnRefreshListener(listener);
    }

    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        listView.setOnLastItemVisibleListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        listView.getRefreshableView().setOnItemLongClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
