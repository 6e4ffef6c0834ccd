/*
 * Binds favorites to list rows, and each row shows an image, title, file type name, study progress
 * and an unsupported-format marker. Rows reuse their views through ViewHolder, and every bind
 * attaches new click listeners. Tapping the detail area opens KnowledgeInfoActivity, or shows a
 * toast for the Zip, Problem and Exam knowledge types; tapping the image starts playback.
 * getItemId returns the position, which the owning list uses as an index into the same list.
 */
package com.dradador.module.myfavorite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.util.MathsUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.myfavorite.domain.MyFravorite;
import com.dradador.module.play.PlayKnowledgeListHelper;

import java.util.List;

/**
 * @ClassName: MyFavoriteAdapter
 */
public class MyFavoriteAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * The caller's list is kept by reference, so additions and removals made there show up after
	 * notifyDataSetChanged.
	 */
	private List<MyFravorite> list;
	private Context context;

	public MyFavoriteAdapter(Context context, List<MyFravorite> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; callers look items up with list.get((int) id).
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up once per new row; recycled rows reuse the holder
		// stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.myfavorite_list_item, null);

			holder.ivTitle = (ImageView) convertView.findViewById(R.id.item_img);
			holder.tvTitle = (TextView) convertView.findViewById(com.dradador.R.id.text_title);
			holder.tvSub = (TextView) convertView.findViewById(com.dradador.R.id.text_sub);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.filetype);
			holder.detail = (LinearLayout)convertView.findViewById(R.id.detail);
			holder.unsuportlayout = (LinearLayout) convertView.findViewById(R.id.unsuportlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyFravorite item = list.get(position);
		App.getImageModule().displayImage(item.KnowledgeImageUrl, holder.ivTitle);
		
		// Listeners are replaced on every bind, so a recycled row acts on its current item rather
		// than the one it first showed.
		holder.detail.setOnClickListener(new View.OnClickListener() {  //跳转到知识详情页
			
			@Override
			public void onClick(View v) {
				if(item.KnowledgeType != KnowledgeConstants.KnowledgeType.Zip&&item.KnowledgeType != KnowledgeConstants.KnowledgeType.Problem&&item.KnowledgeType != KnowledgeConstants.KnowledgeType.Exam){
				Intent intent = new Intent(context,KnowledgeInfoActivity.class);
				intent.putExtra("name", item.KnowledgeTitle);
				intent.putExtra("id", item.KnowledgeID);
	    		intent.putExtra("viewUrl", item.ViewUrl);
	    		intent.putExtra("KnowledgeType", item.KnowledgeType);
	    		intent.putExtra("FileType", item.FileType);
	    		// SourceType is 3 for course packages and 0 otherwise, matching the play path.
	    		if(item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage){
	    			intent.putExtra("SourceType", 3);
	    		} else{
	    			intent.putExtra("SourceType", 0);
	    		}
				
				context.startActivity(intent);
				}else{
					Toast.makeText(	context,R.string.unsuportTypeToastContent,Toast.LENGTH_LONG).show();
				}
			}
		});
		
		holder.ivTitle.setOnClickListener(new View.OnClickListener() { //玩相关的知识列表
			
			@Override
			public void onClick(View v) {
				int sourcetype = 0;
				// Same SourceType rule as the detail intent.
				if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
					sourcetype = 3;
				}
				PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(context);
				helper.playKnowledge(context, item.KnowledgeID, item.KnowledgeType, item.FileType,item.KnowledgeFileUrl,
						item.KnowledgeTitle, item.KnowledgeImageUrl, item.HttpServerFilePath,  item.CreateDate,item.CreateUserName ,
						item.ViewUrl, sourcetype);
				
			}
		});
		holder.tvStatus.setText(KnowledgeConstants.getFileTypeName(item.FileType));
		holder.tvTitle.setText(item.KnowledgeTitle);
		// The progress string may be fractional, such as "12.5"; 0 shows as "未学习" rather than a
		// time.
		String progress = MathsUtils.subZeroAndDot(item.StudySchedule);
		// parseFloat throws NumberFormatException if the formatted progress is not numeric.
		holder.tvSub.setText("进度" + progress + "% - "
				+ (Float.parseFloat(progress) > 0 ? TimeUtils.getTimeForNewsFeed(item.LastStudyTime) : "未学习"));

		// Both branches set visibility because a recycled row may still carry the previous item's
		// state.
		if(unsurportTypeOrNot(item.FileType)){//判断是否是不支持的格式
			holder.unsuportlayout.setVisibility(View.VISIBLE);
		}else{
			holder.unsuportlayout.setVisibility(View.GONE);
		}	
		return convertView;
	}
	/**
	 * Marks six file types as unsupported; any other value, including unknown ones, counts as
	 * supported. The detail-tap check tests KnowledgeType, which is a separate field.
	 */
	protected boolean unsurportTypeOrNot(int filetype){
		boolean unsupported = false;
		switch (filetype) {
		case KnowledgeConstants.FileType.Zip:
		case KnowledgeConstants.FileType.Problem:
		case KnowledgeConstants.FileType.InteractionCourse:
		case KnowledgeConstants.FileType.ScormCourse:
		case KnowledgeConstants.FileType.Exam:
		case KnowledgeConstants.FileType.OnlineCourse:
			unsupported = true;
			break;

		default:
			break;
		}
		return unsupported;
	}
	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		public ImageView ivTitle;
		public TextView tvTitle;
		public TextView tvSub;
		public TextView tvStatus;
		public LinearLayout detail;
		public LinearLayout unsuportlayout;
	}

}
