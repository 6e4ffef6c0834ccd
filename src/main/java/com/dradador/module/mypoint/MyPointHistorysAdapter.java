/*
 * Renders each MyPoint row of the credit history list, showing its knowledge name, when it
 * happened and the credit earned.
 */
package com.dradador.module.mypoint;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.mypoint.domain.MyPoint;

import java.util.Date;

public class MyPointHistorysAdapter extends AbsAdapter<MyPoint> {

	public MyPointHistorysAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPoint item = mList.get(position);
		// A recycled row keeps its view; only a row's first use inflates the item layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myintegralitem, null);
		}
		TextView typedesc = ViewHolder.get(convertView,
				R.id.typedesc);
		TextView ocurrtime = ViewHolder.get(convertView,
				R.id.ocurrtime);
		TextView point = ViewHolder.get(convertView, R.id.point);

		typedesc.setText(item.KnowledgeName);
		if (!TextUtils.isEmpty(item.CreateDate)) {
			// Date(String) parses with the legacy Date.parse rules and throws
			// IllegalArgumentException on text it cannot read; the time then goes to TimeUtils as
			// epoch milliseconds.
			Date d = new Date(item.CreateDate);
			ocurrtime.setText(TimeUtils.getTimeForNewsFeed(d.getTime()));
		}
		point.setText(item.CurrentStudyScore + "");
		return convertView;
	}
}
