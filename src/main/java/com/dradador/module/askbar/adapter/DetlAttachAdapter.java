/*
 * Shows each string in the list as an image URL, loaded into the row's image view through the
 * inherited image loader and options.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

public class DetlAttachAdapter extends AbsAdapter<String> {

	public DetlAttachAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.ask_detl_attach_item, null);
		}
		
		ImageView mImg = ViewHolder.get(convertView, R.id.ask_attach);
		// The default drawable is set first, so a recycled row shows it rather than the previous
		// URL's image until the new load completes.
		mImg.setImageResource(com.dradador.R.drawable.ic_item_default);
		mLoader.displayImage(mList.get(position), mImg, mOptions);

		return convertView;
	}
}
