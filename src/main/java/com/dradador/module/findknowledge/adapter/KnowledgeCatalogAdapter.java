/*
 * List adapter over a caller-supplied catalog list. getCount and getView read the list on every
 * call, so changes show after notifyDataSetChanged. Each bound row shows the name with its count
 * and opens that catalog's page, passing the catalog ID under the key "id".
 */
package com.dradador.module.findknowledge.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.findknowledge.CatalogKnowledgeActivity;
import com.dradador.module.findknowledge.domain.Catalog;

import java.util.List;

/**
 * 知识目录(根目录)列表；点击一行打开该目录的知识页 CatalogKnowledgeActivity。
 */
public class KnowledgeCatalogAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Catalog> list;

	public KnowledgeCatalogAdapter(Activity activity, List<Catalog> list) {
		this.activity = activity;
		// The list is stored as given, not copied, and must not be null, because getCount calls
		// size() on it.
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.knowledge_catalog_item, null);
		TextView nameText = (TextView) convertView.findViewById(com.dradador.R.id.text_name);

		// Declared final so the click listener below can capture it.
		final Catalog catalog = list.get(position);
		// 名称后跟知识总数，如 "管理类(12)"
		nameText.setText(new StringBuilder(String.valueOf(catalog.CatalogName)).append("(").append(catalog.KnowledgeAllCount).append(")").toString());
		// The listener is set again on every bind because a recycled convertView would otherwise
		// keep the catalog of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 目录页按 id 从 CatalogManager 中取目录
				Intent intent = new Intent(activity, CatalogKnowledgeActivity.class);
				intent.putExtra("id", catalog.ID);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
