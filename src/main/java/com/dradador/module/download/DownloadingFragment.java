/*
 * Shows in-progress downloads and refreshes them the same way as the finished list, but queries
 * getAllDownloading. A long press on a row opens a dialog with a single option that deletes the
 * record. The list is seeded in onCreateView. onResume and each DownloadListener callback post a
 * message to the handler, which reloads the data into listView. The listener is registered in
 * onResume and removed in onPause.
 */
package com.dradador.module.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.AlertDialog;
import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends BaseFragment implements
		DownloadModule.DownloadListener {
	DownloadingAdapter adapter;
	BasePullLoadingListView<DownloadItem> listView = null;
	List<DownloadItem> list = new ArrayList<DownloadItem>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Every message, whatever its what value, reloads all in-progress items on the handler's
		// thread.
		public void handleMessage(Message msg) {
			int what = msg.what;
			listView.setCurrentState(BasePullLoadingListView.State.EMPTY);
			List<DownloadItem> temp = App.getDownloadModule()
					.getAllDownloading();
			listView.onDataChanged(temp, temp.size());

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tiplistviewlayout, container,
				false);
		getDownloadingList();
		adapter = new DownloadingAdapter(getActivity(), handler);
		adapter.setList(list);
		listView = (BasePullLoadingListView<DownloadItem>) view
				.findViewById(R.id.pullloadinglistview);
		listView.init(list, 0, adapter);
		listView.setTurnOnPullToRefresh(false);

		// The dialog holds one text row. Returning true consumes the long press, so no ordinary
		// click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				if (id != -1) {
					LinearLayout ll = new LinearLayout(getActivity());
					final AlertDialog alert = new AlertDialog.Builder(
							getActivity()).setTitle("离线").setView(ll).create();
					TextView tv = new TextView(getActivity());
					tv.setText("删除该下载记录");
					tv.setTextSize(15);
					tv.setPadding(20, 15, 20, 15);
					ll.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// The TextView has no click listener of its own, so taps on it reach this
					// LinearLayout.
					ll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The item is looked up by the captured id only when the option is
							// tapped, using id as an index into list.
							DownloadItem item = list.get((int) id);
							App.getDownloadModule().delete(item.id);
							alert.dismiss();
						}
					});
					alert.show();
				}
				return true;
			}
		});

		listView.getEmptyView().setImage(R.drawable.empty_studyplan);
		listView.getEmptyView().setText("暂无下载");
		return view;
	}

	/**
	 * Refills the shared list object that the adapter and listView were given, rather than
	 * replacing it.
	 */
	private void getDownloadingList() {
		List<DownloadItem> temp = App.getDownloadModule().getAllDownloading();
		list.clear();
		list.addAll(temp);
	}

	@Override
	public void onResume() {
		// Reloads before registering the listener so that changes made while paused are picked up.
		handler.sendEmptyMessage(0);
		App.getDownloadModule().addListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		App.getDownloadModule().removeListener(this);
		super.onPause();
	}

	@Override
	public void onStatusChanged(DownloadItem item) {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPercentChanged(DownloadItem item, int percent) {
		handler.sendEmptyMessage(0);
	}
}
