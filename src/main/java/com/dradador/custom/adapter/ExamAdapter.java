/*
 * Fills each row of an exam list from the inherited list of Exam objects. A recycled row is
 * reused; otherwise myexam_layout is inflated. Five text views then get the exam's name, start and
 * end time, creator and creation date, each with fallback text when its field is null or empty.
 */
package com.dradador.custom.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.custom.domain.Exam;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

public class ExamAdapter extends AbsAdapter<Exam>
{
	public ExamAdapter(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Exam exam = mList.get(position);
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.myexam_layout, null);
		}
		LinearLayout detail = ViewHolder.get(convertView, R.id.detail);
		detail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		TextView title = ViewHolder.get(convertView, R.id.course_name_txt);
		TextView exam_starttime = ViewHolder.get(convertView, R.id.exam_starttime);
		TextView exam_endtime = ViewHolder.get(convertView, R.id.exam_endtime);
		TextView create_name = ViewHolder.get(convertView, R.id.create_username);
		TextView publishtime = ViewHolder.get(convertView, R.id.publishtime);

		// ArrangeName is preferred; ExamName is shown only when ArrangeName is null or empty.
		title.setText(TextUtils.isEmpty(exam.ArrangeName) ? exam.ExamName : exam.ArrangeName);
		// An empty start or end date shows 不限时 (no time limit). The end time always carries the
		// 截止： prefix.
		exam_starttime.setText(TextUtils.isEmpty(exam.StartDateCn) ? "不限时" : exam.StartDateCn);
		exam_endtime.setText("截止：" + (TextUtils.isEmpty(exam.EndDateCn) ? "不限时" : exam.EndDateCn));

		// An empty creator shows 未知 (unknown). The view named publishtime shows CreateDateCn, not
		// PublishDateNew, with the same fallback.
		create_name.setText(TextUtils.isEmpty(exam.CreateUserName) ? "未知" : exam.CreateUserName);
		publishtime.setText("发布：" + (TextUtils.isEmpty(exam.CreateDateCn) ? "未知" : exam.CreateDateCn));

		return convertView;
	}
}
