/*
 * Base paged-list fragment. It inflates the layout, binds views, creates the adapter, and requests
 * pages through sendRequest on first display, on scrolling to the end, on tapping "more" and on
 * pull-to-refresh. After each request pageIndex is one past the last requested page, and the value
 * sent is pageSize * pageIndex (10, 20, 30...), which SearchQuestionsRequest turns back into a
 * page number. Replies arrive on mhandler: 10 delivers a page and the total, -10 and -18 clear the
 * view and show a toast, and 2 warns about a mobile network. list is a field of the fragment, so
 * already loaded items are shown again when the view is recreated, without a new request.
 */
package com.dradador.module.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.android.widget.EmptyView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFragment<T> extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Set when a page arrives successfully; nothing here resets it, including on refresh.
     */
    protected boolean loadingcompleted = false;
    protected AbsAdapter<T> adapter;
    protected BasePullLoadingListView<T> listView;
    protected int empty_image = 0;
    public static final int PAGESIZE = 10;
    protected int pageSize = PAGESIZE;
    protected int pageIndex = 1;
    /**
     * The server's total item count, taken from msg.arg1, which limits further loading.
     */
    protected int total = 0;

    /**
     * Filled from getType() in onCreateView before the first sendRequest, so subclasses can read
     * it when building requests.
     */
    protected int searchType = -1;
    /**
     * The same ArrayList is handed to the adapter and to listView.init, so all three refer to one
     * list.
     */
    protected ArrayList<T> list = new ArrayList<T>();

    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // layout is assigned in its declaration, so a subclass can replace it in its constructor
        // before the view is inflated.
        view = inflater.inflate(layout, container, false);
        ButterKnife.inject(this, view);
        searchType = getType();
        adapter = getAdapter();
        // A request is sent only when nothing is loaded yet; a recreated view with items skips it.
        if (list != null && list.size() <= 0) {
            // Post-increment sends 10 for the first page and leaves pageIndex at 2.
            sendRequest(pageSize * pageIndex++);
        }
        adapter.setList(list);
        listView = (BasePullLoadingListView<T>) view
                .findViewById(R.id.pullloadinglistview);

        listView.init(list, 0, adapter);
        listView.showLoading();

        // Restores the loaded items and the "more" or loaded state when the view is recreated with
        // items already loaded.
        if (list.size() > 0) {
            // A copy is passed, so onDataChanged receives a list distinct from the one the adapter
            // holds.
            List<T> templist = new ArrayList<T>();
            templist.addAll(list);
            listView.onDataChanged(templist, total);
        }
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // More is requested only while items remain and every requested page has fully
                // arrived. With pageIndex 3, 20 items and total 35, 20 == (3-1)*10, so offset 30
                // is requested. While page 2 is still loading the list holds 10 items, so no
                // duplicate request goes out.
                if (list.size() < total
                        && list.size() == (pageIndex - 1) * pageSize) {
                    listView.showLoadingMore();
                    sendRequest(pageSize * pageIndex++);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.showRefreshing();
                // Resetting before the request makes it ask for the first page (offset 10) and
                // leaves pageIndex at 2.
                pageIndex = 1;
                list.clear();
                sendRequest(pageSize * pageIndex++);

            }
        });

        listView.setOnMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the scroll listener, this checks only against the total, not that the
                // previous page has arrived.
                if (list.size() < total) {
                    listView.showLoadingMore();
                    sendRequest(pageSize * pageIndex++);
                }
            }
        });

        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Injected views are released before the base class tears down the view.
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    public abstract AbsAdapter<T> getAdapter();

    public abstract void sendRequest(int startIndex);

    public abstract int getType();

    public void setEmptyViewIconAndText(int icon, String text) {
        // listView is assigned in onCreateView, so this is valid only after the view exists.
        listView.getEmptyView().setImage(icon);
        listView.getEmptyView().setText(text);
    }

    public EmptyView setEmptyView() {
        return null;
    }

    @SuppressLint("HandlerLeak")
    protected Handler mhandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case -10: {
                // The view is reset with an empty list and a total of 0.
                listView.onDataChanged(new ArrayList<T>(), 0);
                String errormsg = (String) msg.obj;

                // A non-empty message that does not contain "暂无数据" is shown as is. Otherwise,
                // including the null obj the request classes send, the generic network error
                // string is shown.
                if (!TextUtils.isEmpty(errormsg)
                        && !errormsg.contains("暂无数据")) {
                    Toast.makeText(App.getContext(), errormsg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.getContext(), R.string.error_network,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case -18:
                listView.onDataChanged(new ArrayList<T>(), 0);
                Toast.makeText(App.getContext(), R.string.error_network,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(App.getContext(), R.string.net_type_mobile,
                        Toast.LENGTH_SHORT).show();
                break;
            case 10:
                loadingcompleted = true;
                // obj must be an ArrayList of the adapter's item type, and arg1 carries the total,
                // as SearchQuestionsRequest posts them.
                ArrayList<T> datalist = (ArrayList<T>) msg.obj;
                total = msg.arg1;
                listView.onDataChanged(datalist, total);
                break;
            }
        }
    };

    /**
     * The default layout must contain a view with id pullloadinglistview, which onCreateView looks
     * up and casts.
     */
    protected int layout = R.layout.tiplistviewlayout;

}
