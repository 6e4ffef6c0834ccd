/*
 * Shows finished downloads in a pull-loading list and keeps it current while the screen is
 * visible. onCreateView seeds the list from the download module and binds the adapter. After that,
 * onResume and every listener callback post a message to the handler, which re-queries
 * getAllDownloaded and hands the result to listView.onDataChanged. The listener is registered in
 * onResume and removed in onPause, so updates arrive only while the fragment is resumed.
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

import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.play.PlayController;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements
		DownloadModule.DownloadListener {
	public static final int DOWNLOADED_ITEM_DELETE_SUCCESS = 121;
	private DownloadedAdapter adapter;
	private BasePullLoadingListView<DownloadItem> listView = null;
	private List<DownloadItem> list = new ArrayList<DownloadItem>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// msg.what is ignored, and every message triggers a full reload. Posting through this
		// handler delivers listener callbacks to the views on the thread that created the handler,
		// whatever thread the callback came from.
		public void handleMessage(Message msg) {
			int what = msg.what;
			listView.setCurrentState(BasePullLoadingListView.State.EMPTY);
			List<DownloadItem> temp = App.getDownloadModule()
					.getAllDownloaded();
			listView.onDataChanged(temp, temp.size());

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tiplistviewlayout, container,
				false);
		getDownloadedList();
		adapter = new DownloadedAdapter(getActivity(), handler);
		adapter.setList(list);
		listView = (BasePullLoadingListView<DownloadItem>) view
				.findViewById(R.id.pullloadinglistview);
		listView.init(list, 0, adapter);
		listView.getEmptyView().setImage(R.drawable.empty_studyplan);
		listView.getEmptyView().setText("暂无下载");
		listView.setTurnOnPullToRefresh(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An id of -1 is skipped. Any other id is used directly as an index into list,
				// which relies on the adapter's item ids matching positions in list.
				if (id != -1) {
					DownloadItem item = list.get((int) id);
					PlayController.getPlayManager().play(getActivity(),
							item.id, item.knowledgeID, item.recordType,
							item.knowledgeType, item.fileType, item.url,
							item.title, item.imageURL, item.httpServerFilePath,
							item.knowledgeName, item.createDate,
							item.createUserName, item.viewUrl, item.sourceType,
							item.content);
				}
			}

		});
		return view;
	}

	/**
	 * Refills the same list object instead of replacing it, because the adapter and listView keep
	 * references to this instance.
	 */
	private void getDownloadedList() {
		List<DownloadItem> temp = App.getDownloadModule().getAllDownloaded();
		list.clear();
		list.addAll(temp);
	}

	@Override
	public void onResume() {
		// Refreshes before registering the listener, so changes made while the fragment was paused
		// still appear.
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
