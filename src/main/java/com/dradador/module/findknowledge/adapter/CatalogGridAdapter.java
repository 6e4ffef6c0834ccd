/*
 * Supplies grid cells that each show a catalog's name with its knowledge count in parentheses, and
 * highlights at most one chosen cell. The selected index is shared between setSelectedIndex and
 * getView. Each call to setSelectedIndex toggles the selection and triggers a redraw, and getView
 * then recolors every visible cell.
 */
package com.dradador.module.findknowledge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.findknowledge.domain.Catalog;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CatalogGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Catalog> list;
	/**
	 * -1 means no cell is selected, because positions start at 0 and no position can match it.
	 */
	private int selectedIndex = -1;

	public CatalogGridAdapter(Context context, List<Catalog> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setSelectedIndex(int index) {
		// Choosing the same index twice clears the selection, so calls with 2 and then 2 again
		// leave the index at 2 and then at -1.
		if(selectedIndex == index)
			selectedIndex = -1;
		else
			selectedIndex = index;
		
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.catalog_grid_item, null);
			// The holder keeps the text view on the cell, so recycled cells skip the findViewById
			// lookup.
			holder.nameText = (TextView) convertView.findViewById(com.dradador.R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Catalog catalog = list.get(position);
		
		// For example, a name "Java" with a count of 12 shows "Java(12)", and a null name shows as
		// "null(12)".
		holder.nameText.setText(new StringBuilder(String.valueOf(catalog.CatalogName)).append("(").append(catalog.KnowledgeAllCount).append(")").toString());

		// Both branches set the color and the background, because a recycled cell keeps whatever
		// styling it last had.
		if(position == selectedIndex) {
			holder.nameText.setTextColor(context.getResources().getColor(com.dradador.R.color.white));
			holder.nameText.setBackgroundResource(com.dradador.R.drawable.shape_theme_primary);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(com.dradador.R.color.dradador_font_primary));
			holder.nameText.setBackgroundResource(com.dradador.R.drawable.shape_dim_primary);
		}  

		return convertView;
	}
	
	public class ViewHolder {
		public TextView nameText;
	}

}
