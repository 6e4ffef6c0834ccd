/*
 * Draws one ranking row per Philosopher, showing the share count as the score. Each row reuses or
 * inflates the masteritem layout, gives the rank badge a style by list position, and fills in the
 * name, department and score. The head picture is then loaded with a default image for an empty or
 * failed URL.
 */
package com.dradador.module.daren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.daren.domain.Philosopher;

/**
 * 哲人Adapter
 * 
 */
public class PhilosopherAdapter extends AbsAdapter<Philosopher> {

    public PhilosopherAdapter(Context context, Handler mHandler) {
	super(context, mHandler);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final Philosopher item = mList.get(position);

	// The layout is inflated only when no recycled row is handed in; ViewHolder.get then finds the
	// child views in either case.
	if (convertView == null)
	    convertView = LayoutInflater.from(mContext).inflate(R.layout.masteritem, null);
	TextView top_num = ViewHolder.get(convertView, R.id.top_num);
	TextView top_name = ViewHolder.get(convertView, R.id.top_name);
	TextView top_dept = ViewHolder.get(convertView, R.id.top_dept);
	TextView top_score = ViewHolder.get(convertView, R.id.top_score);
	ImageView headimg = ViewHolder.get(convertView, R.id.headimg);
	// The badge style depends only on position: index 0 gets the first-place style, indexes 1 and
	// 2 the other top style, and index 3 onward the plain style.
	if (position == 0) {
	    top_num.setBackgroundResource(R.drawable.firstnum_selector);
	} else if (position < 3 && position > 0) {
	    top_num.setBackgroundResource(R.drawable.othernum_selector);
	} else {
	    top_num.setBackgroundResource(R.drawable.allnum_selector);
	}
	
	// Ranks are 1-based, so position 0 shows "1". Appending an empty string passes text, because
	// setText with an int would treat the number as a resource id.
	top_num.setText(position + 1 + "");
	top_name.setText(item.CnName);
	top_dept.setText(item.DepartmentName);
	top_score.setText(item.ShareCount + "");
	// The image options are rebuilt for every row and stored in the shared mOptions field just
	// before use.
	mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(com.dradador.R.drawable.ic_head_default)
		.showImageOnFail(com.dradador.R.drawable.ic_head_default).build();
	mLoader.displayImage(item.HeadPictureURL, headimg, mOptions);
	return convertView;
    }
}
