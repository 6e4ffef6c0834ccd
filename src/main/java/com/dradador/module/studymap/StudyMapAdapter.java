/*
 * List adapter that turns each Position into a row showing its name, its knowledge count, a
 * progress bar and a percent label.
 */
package com.dradador.module.studymap;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.studymap.domain.Position;

public class StudyMapAdapter extends AbsAdapter<Position> {

	public StudyMapAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Position post = mList.get(position);//获取当前项的数据信息

		// A new row is inflated only when there is no recycled view; otherwise the recycled row's
		// children are refilled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.studymapitem, null);
		}
		ProgressBar bar= ViewHolder.get(convertView, R.id.mypoststudy_bar);
		TextView postname = ViewHolder.get(convertView, R.id.postname);
		TextView totalscore = ViewHolder.get(convertView, R.id.totalscore);
		TextView percent = ViewHolder.get(convertView, R.id.percent_text);
		// The cast drops any fraction for the bar, while the label prints StudySchedule unchanged
		// followed by "%".
		bar.setProgress((int)post.StudySchedule);
		postname.setText(post.Name);
		totalscore.setText("共"+post.KnowledgeCount+"门知识");
		percent.setText(post.StudySchedule+"%");
		return convertView;
	}
}
