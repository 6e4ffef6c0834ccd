/*
 * Binds PositionKnowledge rows for a position's knowledge list: row number, title, credits,
 * progress wheel and file-type icon. Tapping a row's detail area opens KnowledgeInfoActivity with
 * the item's title, id, view URL, types and a source type. Zip, problem and exam items only get an
 * "unsupported type" toast instead.
 */
package com.dradador.module.studymap.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.android.widget.ProgressWheel;
import com.dradador.common.util.MathsUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.studymap.detail.domain.PositionKnowledge;

public class PositionListAdapter extends AbsAdapter<PositionKnowledge> {
	public PositionListAdapter(Context context, Handler handler) {
		super(context, handler);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PositionKnowledge item = mList.get(position);

		// A recycled row keeps its inflated layout. The click listener below is set again on each
		// call, so it always captures the item for the current position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.position_knowledgeitem, null);
		}
		TextView index = ViewHolder.get(convertView, R.id.index);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView score = ViewHolder.get(convertView, R.id.score);
		ProgressWheel progress = ViewHolder.get(convertView, R.id.progress);
		ImageView image = ViewHolder.get(convertView, com.dradador.R.id.image);
		LinearLayout detail = ViewHolder.get(convertView, R.id.detail);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((item.KnowledgeType == KnowledgeConstants.KnowledgeType.Zip || item.KnowledgeType == KnowledgeConstants.KnowledgeType.Problem || item.KnowledgeType == KnowledgeConstants.KnowledgeType.Exam)) {
					Toast.makeText(mContext, R.string.unsuportTypeToastContent, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(mContext, KnowledgeInfoActivity.class);
					intent.putExtra("name", item.Title);
					intent.putExtra("id", item.ID);
					intent.putExtra("viewUrl", item.ViewUrl);
					intent.putExtra("KnowledgeType", item.KnowledgeType);
					intent.putExtra("FileType", item.FileType);
					// Course packages get source type 3 and everything else gets 0, matching the
					// rule in the knowledge list fragment's item click.
					if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
						intent.putExtra("SourceType", 3);
					} else {
						intent.putExtra("SourceType", 0);
					}
					mContext.startActivity(intent);
				}
			}
		});

		image.setBackgroundResource(KnowledgeConstants.getFileTypeImageRes(item.FileType));
		// position + 1 is evaluated as an int before the string concatenation, so row 0 shows "1",
		// not "01".
		index.setText(position + 1 + "");
		name.setText(item.Title);
		// Shows obtained credits over total credits after the "学分" (credits) label, e.g. "学分1/3".
		score.setText("学分" + MathsUtils.subZeroAndDot(item.AlreadyStudyScore) + "/" + MathsUtils.subZeroAndDot(item.StudyScore));
		// Scales StudySchedule by 3.6, which maps 0–100 onto 0–360; e.g. 50 gives 180.
		progress.setProgress(item.StudySchedule * 3.6f, "100%");
		return convertView;
	}
}
