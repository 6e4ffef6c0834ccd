/*
 * Binds each category to a list row that shows its name and, when allowed, a subcategory control.
 * Clicking the control asks the owning fragment to load that category's children. The fragment and
 * index are fixed at construction. The index decides whether the control may appear and is passed
 * back with every request, along with the item's ID and row position.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.askbar.AskCatologFragment;
import com.dradador.module.askbar.bean.Catagory;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

public class CatalogAdapter extends AbsAdapter<Catagory> {

	private AskCatologFragment mFragment = null;
	public int mIndex = 0;

	public CatalogAdapter(AskCatologFragment fragment, Context context,
			int index) {
		super(context, null);
		this.mFragment = fragment;
		this.mIndex = index;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Catagory item = mList.get(position);
		if (convertView == null)
			convertView = mInflater
					.inflate(R.layout.catalog_list_item, parent, false);

		TextView tv = ViewHolder.get(convertView, com.dradador.R.id.text_name);
		ImageView view = ViewHolder.get(convertView, R.id.icon_next);
		ProgressBar bar = ViewHolder.get(convertView, R.id.pb);
		LinearLayout subcatagory = ViewHolder.get(convertView, R.id.subcatagory);

		// At index 2 the subcategory control is always hidden. Otherwise it shows only for items
		// flagged as having children. Every branch sets visibility, so a recycled row never keeps
		// the last item's state.
		if (mIndex != 2) {

			if (!item.isHasChild) {

				subcatagory.setVisibility(View.GONE);
			} else {
				subcatagory.setVisibility(View.VISIBLE);
			}
		} else {
			subcatagory.setVisibility(View.GONE);
		}

		subcatagory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mFragment.getSubCataRequest(item.ID, mIndex, position);
			}
		});

		tv.setText(item.Name);
		return convertView;
	}
}
