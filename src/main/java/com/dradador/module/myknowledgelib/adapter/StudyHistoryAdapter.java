/*
 * Binds study history records to list rows. Each row shows the title, file type name, progress
 * percentage, relative last-study time and a thumbnail. A row has two tap targets: the detail area
 * opens the knowledge info screen, and the image plays the item through mHelper. Rows whose file
 * type unsurportTypeOrNot flags also show an extra overlay layout.
 */
package com.dradador.module.myknowledgelib.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.util.MathsUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.myknowledgelib.domain.StudyHistory;

import java.util.Date;

public class StudyHistoryAdapter extends AbsAdapter<StudyHistory>{

	public StudyHistoryAdapter(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudyHistory item = mList.get(position);

		// Recycled rows are reused as they are. Every listener and text below is set again on each
		// call, so a reused view always gets the current item's click targets.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.studyhistoryitem, null);
		}
		LinearLayout detail = ViewHolder.get(convertView, R.id.detail);
		detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zip, Problem and Exam knowledge types only show a toast and never open the
				// detail screen.
				if (item.KnowledgeType==KnowledgeConstants.KnowledgeType.Zip || item.KnowledgeType==KnowledgeConstants.KnowledgeType.Problem || item.KnowledgeType==KnowledgeConstants.KnowledgeType.Exam) {
					Toast.makeText(mContext, R.string.unsuportTypeToastContent, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(mContext,KnowledgeInfoActivity.class);
					intent.putExtra("name", item.KnowledgeTitle);
					intent.putExtra("id", item.KnowledgeID);
					intent.putExtra("viewUrl", item.ViewUrl);
					intent.putExtra("KnowledgeType",item.KnowledgeType);
					intent.putExtra("FileType",item.FileType);
					// SourceType follows the same rule as the play path: 3 for a course package, 0
					// otherwise.
					if (item.KnowledgeType==KnowledgeConstants.KnowledgeType.Course&&item.FileType==KnowledgeConstants.FileType.CoursePackage) {
						intent.putExtra("SourceType", 3);
					} else {
						intent.putExtra("SourceType", 0);
					}
					mContext.startActivity(intent);
				}
			}
		});
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView studySchedule = ViewHolder.get(convertView, R.id.studySchedule);
		TextView laststudytime = ViewHolder.get(convertView, R.id.laststudytime);
		TextView type_filesize = ViewHolder.get(convertView, R.id.filetype);//该TextView用于显示文件类型
		ImageView item_img = ViewHolder.get(convertView, R.id.item_img);
		// The default picture is set before displayImage, so a recycled row starts from it rather
		// than from the previous item's image.
		item_img.setImageResource(com.dradador.R.drawable.ic_item_default);
		item_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int sourcetype = 0;
				if (item.KnowledgeType==KnowledgeConstants.KnowledgeType.Course&&item.FileType==KnowledgeConstants.FileType.CoursePackage) {
					sourcetype = 3;
				}
				mHelper.playKnowledge(mContext, item.KnowledgeID, item.KnowledgeType,
						item.FileType, item.KnowledgeFileUrl,
						item.KnowledgeTitle, item.ImageUrl,item.HttpServerFilePath,item.CreateDate,item.CreateUserName,item.ViewUrl,sourcetype);
			}
		});
		
		String knowledgeType = KnowledgeConstants.getFileTypeName(item.FileType);
		type_filesize.setText(knowledgeType);
		
		title.setText(item.KnowledgeTitle);
		// The progress text is 进度, then StudySchedule as formatted by subZeroAndDot, then a
		// percent sign.
		studySchedule.setText("进度"+MathsUtils.subZeroAndDot(item.StudySchedule)+"%");
		Date d = new Date(item.LastStudyTime);
		laststudytime.setText(TimeUtils.getTimeForNewsFeed(d.getTime()));
		mLoader.displayImage(item.ImageUrl, item_img, mOptions);
		LinearLayout unsuportlayout = ViewHolder
				.get(convertView, R.id.unsuportlayout);
		// Visibility is set in both branches because a recycled row may carry the previous item's
		// overlay state.
		if (unsurportTypeOrNot(item.FileType)) {
			unsuportlayout.setVisibility(View.VISIBLE);
		} else {
			unsuportlayout.setVisibility(View.GONE);
		}

		return convertView;
	}
}
