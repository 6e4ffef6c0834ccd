/*
 * Binds task records to list rows. A row shows the name, creator, relative creation time,
 * participant count, a progress wheel, and a status line that depends on whether progress is
 * complete. Complete tasks show the credits earned; unfinished ones show the remaining time,
 * coloured by whether the task is overdue.
 */
package com.dradador.module.myknowledgelib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.android.widget.ProgressWheel;
import com.dradador.common.util.MathsUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.myknowledgelib.domain.Task;

import java.util.Date;

public class TaskAdapter extends AbsAdapter<Task> {

	public TaskAdapter(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Task item = mList.get(position);

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.taskitem, null);
		}
		ProgressWheel progress = ViewHolder
				.get(convertView, R.id.progress);
		TextView taskname = ViewHolder.get(convertView, R.id.taskname);
		TextView createUsername = ViewHolder.get(convertView, R.id.createUsername);
		TextView createtime = ViewHolder.get(convertView, R.id.createtime);
		TextView participatecount = ViewHolder.get(convertView, R.id.participatecount);
		ImageView imagestatus = ViewHolder.get(convertView, R.id.imagestatus);
		TextView status = ViewHolder.get(convertView, R.id.status);
		
		taskname.setText(item.Name);
		Date createdate = null;
		// An empty CreateDate leaves createdate null. The time label is then not set at all, so a
		// recycled row's label stays unchanged.
		if (!TextUtils.isEmpty(item.CreateDate)) {
			createdate = new Date(item.CreateDate);
		}
		if (createdate!=null) {
			createtime.setText(TimeUtils.getTimeForNewsFeed(createdate.getTime()));
		}
	
		createUsername.setText(item.CreateUserName);
		participatecount.setText(item.PlanExcutorCount+"人参与");
		// Progress is a percentage scaled by 3.6 into degrees for the wheel: 50 becomes 180, and
		// 100 becomes 360.
		progress.setProgress(3.6f*item.Progress, "100%");
		
		Date d = new Date(item.PlannedEndDate);
		Date today = new Date();
		status.setTextColor(Color.parseColor("#ABABAB"));
		// The done test uses the same 3.6 scaling, so a Progress of 100 or more (360 degrees or
		// more) counts as finished.
		if (3.6*item.Progress>=360) {
			imagestatus.setImageResource(R.drawable.task_finishicon);
			status.setText("获得"+MathsUtils.subZeroAndDot(item.ActualStudyScore)+"学分");
			status.setTextColor(Color.parseColor("#ABABAB"));
		} else {
			imagestatus.setImageResource(R.drawable.task_clockicon);
			String remainTime = TimeUtils.getTaskRemainTime(today,d.getTime());
			// The overdue check matches text inside the string from getTaskRemainTime. Red marks
			// an expired task and green marks one still running.
			if (remainTime.contains("任务已过期")) {
				status.setTextColor(Color.parseColor("#FF6779"));
			} else {
				status.setTextColor(Color.parseColor("#84D017"));
			}
			status.setText(remainTime);
		}
		
		return convertView;
	}
}
