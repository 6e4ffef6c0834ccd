/*
 * Shows a category tree as three side-by-side ListViews, one per level, with each level's list,
 * adapter and view at the same index. Lists are created in the constructor and outlive the view,
 * so a recreated view rebinds loaded data and sends the root request only when level 0 is empty.
 * getSubCataRequest loads children into the next level, and CatalogHandler writes each reply into
 * its own level. selectCatalog either returns the choice to a target fragment or opens the
 * question list.
 */
package com.dradador.module.askbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.adapter.CatalogAdapter;
import com.dradador.module.askbar.bean.Catagory;
import com.dradador.module.askbar.request.GetKnowledgeCatalogRequest;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题分类：最多三级分类并排显示，点行尾按钮展开下一级。
 * 点选分类时，若有目标Fragment（提问时选分类）则把 "CatalogID"、"CatalogName" 交给它并返回，
 * 否则打开该分类下的问题列表。
 */
public class AskCatologFragment extends BaseFragment {

	private static final int LEVELS = 3;

	/**
	 * Layout IDs in level order; index i belongs to lists[i], listViews[i] and adapters[i].
	 */
	private final int[] listIds = { R.id.catalog_level0, R.id.catalog_level1, R.id.catalog_level2 };

	@SuppressWarnings("unchecked")
	private List<Catagory>[] lists = new List[LEVELS];
	private ListView[] listViews = new ListView[LEVELS];
	private CatalogAdapter[] adapters = new CatalogAdapter[LEVELS];

	public AskCatologFragment() {
		for (int i = 0; i < LEVELS; i++) {
			lists[i] = new ArrayList<Catagory>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ask_catalog_layout, container, false);
		for (int i = 0; i < LEVELS; i++) {
			// Copied to a final local so each click listener reads its own level.
			final int level = i;
			adapters[i] = new CatalogAdapter(this, getActivity(), i);
			adapters[i].setList(lists[i]);
			listViews[i] = (ListView) view.findViewById(listIds[i]);
			listViews[i].setAdapter(adapters[i]);
			listViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					selectCatalog(lists[level].get(position));
				}
			});
			// 下级分类只在已展开时显示
			listViews[i].setVisibility(i == 0 || !lists[i].isEmpty() ? View.VISIBLE : View.GONE);
		}
		if (lists[0].isEmpty()) {
			new GetKnowledgeCatalogRequest(null, new CatalogHandler(0)).start();
		}
		return view;
	}

	/**
	 * 加载第level级第position行分类（ID为catalogId）的子分类，显示到下一级，并清空更下级
	 */
	public void getSubCataRequest(String catalogId, int level, int position) {
		int child = level + 1;
		// Level 2 has no deeper column, so expanding there does nothing.
		if (child >= LEVELS) {
			return;
		}
		// Clearing the child level and every deeper one first removes the branch left from the
		// previous selection. Expanding a row in level 0 empties and hides levels 1 and 2, then
		// fills level 1.
		for (int i = child; i < LEVELS; i++) {
			lists[i].clear();
			adapters[i].notifyDataSetChanged();
			listViews[i].setVisibility(View.GONE);
		}
		new GetKnowledgeCatalogRequest(catalogId, new CatalogHandler(child)).start();
	}

	private void selectCatalog(Catagory catagory) {
		if (getTargetFragment() != null) {
			Intent data = new Intent();
			// The target gets "CatalogID" while AskListActivity reads "CataLogId". The keys differ
			// in case and must each match their reader.
			data.putExtra("CatalogID", catagory.ID);
			data.putExtra("CatalogName", catagory.Name);
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
			// The result is delivered by calling the target directly, then the back stack is
			// popped to return to it.
			getFragmentManager().popBackStack();
		} else {
			Intent intent = new Intent(getActivity(), AskListActivity.class);
			intent.putExtra("CataLogId", catagory.ID);
			intent.putExtra("CatalogName", catagory.Name);
			startActivity(intent);
		}
	}

	/**
	 * 第level级分类的请求结果：10 时 obj 为分类列表，-10 带错误信息，-18 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private class CatalogHandler extends Handler {
		/**
		 * Fixed per handler, so a reply lands in the column it was requested for even while
		 * another level is loading.
		 */
		private int level;

		CatalogHandler(int level) {
			this.level = level;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				lists[level].clear();
				if (msg.obj != null) {
					lists[level].addAll((List<Catagory>) msg.obj);
				}
				adapters[level].notifyDataSetChanged();
				// The column is shown even when empty, together with the 暂无分类 toast.
				listViews[level].setVisibility(View.VISIBLE);
				if (lists[level].isEmpty()) {
					Toast.makeText(App.getContext(), "暂无分类", Toast.LENGTH_SHORT).show();
				}
				break;
			case -10:
				String errormsg = (String) msg.obj;
				Toast.makeText(App.getContext(),
						TextUtils.isEmpty(errormsg) ? "获取分类失败" : errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
