/*
 * Feeds an ExpandableListView with a study plan split into stages. Each KnowledgeGroup is a group
 * row showing its stage number and name, and each KnowledgeInsidePlan in its sublists is a child
 * row showing credits, study minutes, a progress wheel and a file-type icon. Callers hand in the
 * data with setList, and the counts, lookups and views all read that same list by position.
 * Tapping a child's detail area either opens KnowledgeInfoActivity with the item's fields as
 * extras or shows a toast for types that cannot be opened.
 */
package com.dradador.module.studyplan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.android.widget.ProgressWheel;
import com.dradador.common.util.MathsUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.studyplan.domain.KnowledgeGroup;
import com.dradador.module.studyplan.domain.KnowledgeInsidePlan;

import java.util.ArrayList;
import java.util.List;

public class PlanKnowledegeAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<KnowledgeGroup> mList = new ArrayList<KnowledgeGroup>();

	public PlanKnowledegeAdapter(Context pContext) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The caller's list is kept by reference, not copied, and nothing here refreshes the view, so
	 * the caller must notify the adapter after calling this.
	 */
	public void setList(List<KnowledgeGroup> pList) {
		mList = pList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final KnowledgeGroup gitem = mList.get(groupPosition);
		// Reuses the recycled row when the list offers one and inflates the group layout only
		// otherwise.
		convertView = convertView == null ? mInflater.inflate(
				R.layout.taskknowledgegroup, null) : convertView;
		TextView groupindex = ViewHolder.get(convertView,
				R.id.groupindex);
		TextView groupname = ViewHolder.get(convertView,
				R.id.groupname);

		// Stage numbers are 1-based: group position 0 is labelled "阶段1:".
		groupindex.setText("阶段" + (groupPosition + 1) + ":");
		groupname.setText(gitem.getGroupInfo().Name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final KnowledgeInsidePlan item = mList.get(groupPosition).sublists
				.get(childPosition);
		convertView = convertView == null ? mInflater.inflate(
				R.layout.task_knowledgeitem, null) : convertView;
		TextView index = ViewHolder.get(convertView, R.id.index);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView score = ViewHolder.get(convertView, R.id.score);
		TextView studyhour = ViewHolder.get(convertView,
				R.id.studyhour);
		
		ProgressWheel progress = ViewHolder.get(convertView,
				R.id.progress);
		ImageView image = ViewHolder.get(convertView,com.dradador.R.id.image);
		LinearLayout detail = ViewHolder.get(convertView,
				R.id.detail);
		// A fresh listener is set on every bind and replaces the one left from the row's previous
		// item, so a click always acts on the item now shown.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zip, Problem and Exam items get the unsupported-type toast; every other type
				// opens the detail screen.
				if(item.KnowledgeType!=KnowledgeConstants.KnowledgeType.Zip&&item.KnowledgeType!=KnowledgeConstants.KnowledgeType.Problem&&item.KnowledgeType!=KnowledgeConstants.KnowledgeType.Exam){
					Intent intent = new Intent(mContext,KnowledgeInfoActivity.class);
					intent.putExtra("name", item.Name);
					intent.putExtra("id", item.KnowledgeID);
					intent.putExtra("viewUrl", item.ViewUrl);
					intent.putExtra("KnowledgeType", item.KnowledgeType);
					intent.putExtra("FileType", item.FileType);
					// SourceType 3 is sent only for a Course whose file type is CoursePackage;
					// every other item gets 0.
					if(item.KnowledgeType==KnowledgeConstants.KnowledgeType.Course&&item.FileType==KnowledgeConstants.FileType.CoursePackage){
						intent.putExtra("SourceType",3);
					}else{
						intent.putExtra("SourceType",0);
					}
					mContext.startActivity(intent);
				}else{
					Toast.makeText(mContext,R.string.unsuportTypeToastContent,Toast.LENGTH_LONG).show();
				}
			}
		});
		image.setBackgroundResource(KnowledgeConstants.getFileTypeImageRes(item.FileType));
		index.setText(String.valueOf(childPosition + 1));
		name.setText(item.Name);
		// Shows obtained over standard credits, each formatted by MathsUtils.subZeroAndDot.
		score.setText("学分"+MathsUtils.subZeroAndDot(item.ActualObtainedScore)+"/"+MathsUtils.subZeroAndDot(item.StandardStudyScore));
		studyhour.setText("学时"+item.StudyHours+"分钟");
		// Multiplying by 3.6 maps a 0–100 value onto 0–360, so 50 becomes 180, half the wheel; the
		// label passed with it is always "100%".
		progress.setProgress(item.StudySchedule*3.6f, "100%");
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's sublists must be non-null; an empty list gives a stage with no rows.
		return mList.get(groupPosition).sublists.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).sublists.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, and child ids repeat across groups (child 0 of every group has id
	 * 0), so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
