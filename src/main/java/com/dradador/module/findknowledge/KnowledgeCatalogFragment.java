/*
 * Loads the full catalog list once when its view is created and shows it in a plain list inside a
 * lazy-loading layout. The request answers on the handler, which builds the list view on the first
 * reply and then shows either the error view or the list. currentList is handed to the adapter by
 * reference, so new data is copied into it in place and the adapter is notified.
 */
package com.dradador.module.findknowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dradador.android.widget.LazyLoadLayout;
import com.dradador.elearning.R;
import com.dradador.module.findknowledge.adapter.KnowledgeCatalogAdapter;
import com.dradador.module.findknowledge.domain.Catalog;
import com.dradador.module.findknowledge.request.GetAllKnowledgeCatalogs;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class KnowledgeCatalogFragment extends BaseFragment {

	private LazyLoadLayout mainLayout;
	/**
	 * Created up front and never replaced, because the adapter keeps this exact instance.
	 */
	private List<Catalog> currentList = new ArrayList<Catalog>();
	private ListView listView;
	private Activity activity;
	private KnowledgeCatalogAdapter adapter;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// initMainView runs before any branch, so the adapter exists when a successful reply
			// is applied below.
			if (!mainLayout.isMainViewInited())
				initMainView();
			List<Catalog> tempList = null;
			switch (msg.what) {
			case -19:
				Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				return;
			case 10: // catalog list loaded
				tempList = (List<Catalog>) msg.obj;
				break;
			default:
				break;
			}
			// Error codes and any unlisted code leave tempList null and show the error view; an
			// empty result keeps the old rows and just shows the list.
			if (tempList == null)
				mainLayout.showMainError();
			else if (tempList.size() == 0)
				mainLayout.showMainView();
			else {
				currentList.clear();
				currentList.addAll(tempList);
				adapter.notifyDataSetChanged();
				mainLayout.showMainView();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		mainLayout = new LazyLoadLayout(activity);
		refreshData();
		return mainLayout;
	}

	private void initMainView() {
		adapter = new KnowledgeCatalogAdapter(activity, currentList);

		listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		mainLayout.setMainView(listView);
	}

	private void refreshData() {
		GetAllKnowledgeCatalogs request = new GetAllKnowledgeCatalogs(handler);
		request.start();
	}
}
