/*
 * Shows the weekly share ranking as a list. sendRequest starts a GetUserStatisticRequest against
 * the weekly statistics URL, and its result comes back as a message on mHandler. The handler then
 * either fills the list with the parsed rankings and total, or clears the list and may show a
 * toast. Rows are drawn by PhilosopherAdapter, and the base fragment supplies the list and its
 * empty view.
 */
package com.dradador.module.daren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dradador.android.widget.EmptyView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.URLUtil;
import com.dradador.module.daren.adapter.PhilosopherAdapter;
import com.dradador.module.daren.domain.Philosopher;
import com.dradador.module.daren.request.GetUserStatisticRequest;

import java.util.ArrayList;

/**
 * 哲人Frg : 分享排行榜
 */
public class ShareOrderofWeekFragment extends AbsFragment<Philosopher> {

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // Code 10 is what GetUserStatisticRequest sends on success, with the Philosopher list in
	    // obj and the server's TotalCount in arg1.
	    case 10:
		@SuppressWarnings("unchecked")
		ArrayList<Philosopher> datalist = (ArrayList<Philosopher>) msg.obj;
		total = msg.arg1;
		listView.onDataChanged(datalist, total);
		break;
	    case -18:
		Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
		break;
	    // Code -10 is what the request sends when parsing fails. The list is always cleared, but a
	    // toast shows only for a non-empty message that does not contain the no-data text. The
	    // request sends -10 without an obj, so errormsg is null and no toast appears.
	    case -10:
		listView.onDataChanged(new ArrayList<Philosopher>(), 0);
		String errormsg = (String) msg.obj;
		if (!TextUtils.isEmpty(errormsg) && !errormsg.contains("暂无数据"))
		    Toast.makeText(App.getContext(), errormsg, Toast.LENGTH_SHORT).show();
		break;
	    case 2:
		Toast.makeText(App.getContext(), R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = super.onCreateView(inflater, container, savedInstanceState);
	// This icon and text are set once the base view is built, and they differ from the text given
	// in setEmptyView.
	setEmptyViewIconAndText(R.drawable.empty_ranking, "暂无分享排名");
	return view;
    }

    @Override
    public int getType() {
	return 0;

    }

    @Override
    public AbsAdapter<Philosopher> getAdapter() {
	return new PhilosopherAdapter(getActivity(), null);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public EmptyView setEmptyView() {
	EmptyView emptyView = new EmptyView(getActivity(), R.drawable.empty_ranking, "暂无排名");
	return emptyView;
    }

    /**
     * startIndex is not used: the request body carries only the account context, so every call
     * fetches the same full weekly list.
     */
    @Override
    public void sendRequest(int startIndex) {
	GetUserStatisticRequest request = new GetUserStatisticRequest(
		URLUtil.URL_GETUSERWEEKSTATISTIC, mHandler);
	request.start();
    }
}
