/*
 * Binds Knowledge items into list rows that show the title, file type name, study, read and
 * comment counts, rating and cover image, and an overlay for unsupported file types. A row has two
 * tap targets. Tapping the detail area opens KnowledgeInfoActivity with the item's fields as
 * extras, except for zip, problem and exam types, which show a toast instead. Tapping the image
 * hands the item to mHelper.playKnowledge. Both paths compute the same SourceType: 3 for a course
 * whose file is a course package, and 0 otherwise.
 */
package com.dradador.module.findknowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.findknowledge.domain.Knowledge;

public class KnowledgeAdapter extends AbsAdapter<Knowledge> {

	public KnowledgeAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners created below can capture the item for this
		// position.
		final Knowledge item = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.findknowledge_hotitemlayout, null);
		}
		LinearLayout detail = ViewHolder.get(convertView, R.id.detail);
		// The listener is replaced on every bind, so a recycled row opens the item now at this
		// position rather than the one it showed before.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				// knowledge types 4, 5 and 7 have no detail page
				if(item.KnowledgeType == KnowledgeConstants.KnowledgeType.Zip || item.KnowledgeType == KnowledgeConstants.KnowledgeType.Problem || item.KnowledgeType == KnowledgeConstants.KnowledgeType.Exam) {
					Toast.makeText(mContext, R.string.unsuportTypeToastContent, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(mContext, KnowledgeInfoActivity.class);
					intent.putExtra("name", item.Title);
					intent.putExtra("id", item.ID);
					intent.putExtra("viewUrl", item.ViewUrl);
					intent.putExtra("KnowledgeType", item.KnowledgeType);
					intent.putExtra("FileType", item.FileType);
					// SourceType is 3 only when both conditions hold, so a course with any other
					// file type gets 0. The image listener repeats this rule, so the two must be
					// kept in step.
					if(item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && 
							item.FileType == KnowledgeConstants.FileType.CoursePackage)
						intent.putExtra("SourceType", 3);
					else
						intent.putExtra("SourceType", 0);
					mContext.startActivity(intent);
				}
			}
		});
		ImageView item_img = ViewHolder.get(convertView, R.id.item_img);
		TextView course_name_txt = ViewHolder.get(convertView, R.id.course_name_txt);
		TextView studycount = ViewHolder.get(convertView, R.id.studycount);
		TextView tv_filetype = ViewHolder.get(convertView, R.id.filetype);
		TextView readcount = ViewHolder.get(convertView, R.id.readcount); 
		TextView commentcount = ViewHolder.get(convertView, R.id.commentcount);
		RatingBar comment_rating = ViewHolder.get(convertView, R.id.comment_rating);
		LinearLayout unsuportlayout = ViewHolder.get(convertView, R.id.unsuportlayout);

		// The overlay is set visible or gone on every bind, because a recycled row would otherwise
		// keep the previous item's state.
		if(unsurportTypeOrNot(item.FileType))
			unsuportlayout.setVisibility(LinearLayout.VISIBLE);
		else
			unsuportlayout.setVisibility(LinearLayout.GONE);

		String knowledgeType = KnowledgeConstants.getFileTypeName(item.FileType);
		tv_filetype.setText(knowledgeType);

		//设置缺省图片
		item_img.setImageResource(com.dradador.R.drawable.ic_item_default);
		
		//加载图片
		mLoader.displayImage(item.ImageUrl, item_img, mOptions);

		//播放知识
		item_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same SourceType rule as the detail intent above: 3 for a course package
				// course, and 0 otherwise.
				int sourcetype;
				if(item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && 
						item.FileType == KnowledgeConstants.FileType.CoursePackage)
					sourcetype = 3;
				else
					sourcetype = 0;
				// The item fields are passed by position, so their order must match the parameters
				// of playKnowledge.
				mHelper.playKnowledge(mContext, 
						item.ID,
						item.KnowledgeType, item.FileType,
						item.KnowledgeFileUrl, item.Title,
						item.ImageUrl, item.HttpServerFilePath,
						item.CreateDate, item.CreateUserName, item.ViewUrl, sourcetype);
			}
		});

		course_name_txt.setText(item.Title);  
		// Each count is followed by a Chinese label, so a StudyPersonCount of 5 shows "5人学习".
		// CommentCount is a String, so a null value shows as "null人评价".
		studycount.setText(new StringBuilder(String.valueOf(item.StudyPersonCount)).append("人学习").toString());
		readcount.setText(new StringBuilder(String.valueOf(item.ReadCount)).append("人浏览").toString());
		commentcount.setText(new StringBuilder(String.valueOf(item.CommentCount)).append("人评价").toString());

		// AverageCommentScore is an int, so the rating bar only ever receives whole-number scores.
		comment_rating.setRating(item.AverageCommentScore);

		return convertView;
	}


}
