/*
 * Binds the lessons of a course package to rows that show study progress or exam score, a
 * thumbnail and download controls, and starts or stops lesson downloads through the download
 * module. The row's child views are kept in fields that getView reassigns for each row. So
 * defaultUI, unsupportlesson, updateDownloadStatus and getFileTypeImageRes act on whichever row
 * was bound last, and they must run after those assignments. Visibility is reset first, then
 * narrowed by the lesson's ID, its file type and any existing download.
 */
package com.dradador.module.common.knowledgedetail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.domain.PackageKnowledgeInfo;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

public class CoursePackgeLessonsAdapter extends AbsAdapter<PackageKnowledgeInfo> {
	/**
	 * Views of the row currently being bound; they are overwritten on every getView call.
	 */
	private TextView percentTxt;
	private TextView statusTxt;
	private LinearLayout pauseBtn;
	private LinearLayout downloadBtn;
	private ProgressBar percentPb;
	private ImageView lesson_item_img;
	private TextView lesson_item_title;
	public CoursePackgeLessonsAdapter(Context context,Handler handler) {
		super(context,handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -18: // 网络异常
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case -10:
				String errormsg = (String)msg.obj;
				Toast.makeText(mContext,errormsg, Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PackageKnowledgeInfo item = mList.get(position);
		// Looked up once per bind and captured by the pause listener, so pausing acts on the
		// download that existed when the row was drawn.
		final DownloadItem downloadtemp = App.getDownloadModule().getItem(item.ID);
		if ( convertView == null)
			convertView = mInflater.inflate(R.layout.lessons_list_item, null);
		percentTxt = ViewHolder.get(convertView, R.id.download_percent_txt);
		statusTxt = ViewHolder.get(convertView, R.id.itemstatusTxt);
		pauseBtn = ViewHolder.get(convertView, R.id.download_item_pause);

		downloadBtn = ViewHolder.get(convertView, R.id.download_item_download);
		
		percentPb= ViewHolder.get(convertView, R.id.download_percent);
		lesson_item_img= ViewHolder.get(convertView, R.id.lesson_item_img);
		lesson_item_title= ViewHolder.get(convertView, R.id.title);
		
		// Recycled rows keep the previous row's visibility, so every control is reset here before
		// the checks below hide some of them.
		defaultUI(item);
		
		lesson_item_title.setText(item.Title);
		
		//无ID的课件不支持下载
		if(TextUtils.isEmpty(item.ID)){
			statusTxt.setText("该课件不支持下载");
			downloadBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			percentPb.setVisibility(View.GONE);
		}
		
		mLoader.displayImage(item.ImageUrl, lesson_item_img, mOptions);
		
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pause button is only visible after updateDownloadStatus ran for a non-null
				// download, which is the case where downloadtemp is set.
				App.getDownloadModule().stop(downloadtemp.id);
				notifyDataSetChanged();
			}
		});
		
		
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package's own entry supplies the parent ID, title, view URL and source type
				// of a newly built download item.
				KnowledgeInfo info = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
				String knowledgeId = info.ID;
				DownloadItem ditem = App.getDownloadModule().getItem(item.ID);
				// An existing item is reused and not duplicated. A new one starts with show 0, and
				// a show of 1 is reset to 0, since updateDownloadStatus only updates the controls
				// when show is 0.
				if(ditem == null){
					ditem = new DownloadItem(item.ID,knowledgeId,KnowledgeConstants.RECORDTYPE_LESSONOFPACKAGE,item.KnowledgeType,item.FileType,item.KnowledgeFileUrl,info.Title,item.ImageUrl,item.HttpServerFilePath,item.Title,"","",info.viewUrl,info.sourceType,"");
					ditem.show = 0;
				}else if(ditem.show == 1){
					ditem.show = 0;
				}
				mDownloadHelper.begin(mContext, ditem,false);
				notifyDataSetChanged();
			}
		});
		// Articles have their download and pause buttons hidden, unless an existing download's
		// status shows them again below.
		if(item.FileType ==KnowledgeConstants.FileType.Article){
			downloadBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.GONE);
		}
		
		// Applied last, so an existing download's state overrides the defaults and the type-based
		// hiding above.
		if(downloadtemp != null){
			updateDownloadStatus(downloadtemp);
		}
	return convertView;
	}


	/**
	 * Picks the format icon for a file type, with format_ufo for unknown types. Interaction,
	 * online and unknown types also get their download controls hidden through unsupportlesson,
	 * and unknown types have the icon set directly on the current row.
	 */
	public int getFileTypeImageRes(int filetype) {
		int res = R.drawable.format_ufo;
		switch (filetype) {
		case KnowledgeConstants.FileType.Article://文章
			res = R.drawable.format_article;
			break;
		case KnowledgeConstants.FileType.Excel://excel
			res = R.drawable.format_xls;
			break;
		case KnowledgeConstants.FileType.Pdf://pdf
			res = R.drawable.format_pdf;
			break;
		case KnowledgeConstants.FileType.Txt://txt
			res = R.drawable.format_txt;
			break;
		case KnowledgeConstants.FileType.PPT://ppt
			res = R.drawable.format_ppt;
			break;
		case KnowledgeConstants.FileType.Audio://音频
			res = R.drawable.format_audio;
			break;
		case KnowledgeConstants.FileType.Video://视频
			res = R.drawable.format_video;
			break;
		case KnowledgeConstants.FileType.Problem://练习
			res = R.drawable.format_problem;
			break;
		case KnowledgeConstants.FileType.CoursePackage://包
			res = R.drawable.format_package;
			break;
		case KnowledgeConstants.FileType.InteractionCourse://交互类型
			res = R.drawable.format_interaction;
			unsupportlesson();
			break;
		case KnowledgeConstants.FileType.ScreenCourse://屏幕录制
			res = R.drawable.format_screen;
			break;
		case KnowledgeConstants.FileType.Exam:	//考试
			res = R.drawable.format_exam;
			break;
		case KnowledgeConstants.FileType.OnlineCourse://在线
			res = R.drawable.format_online;
			unsupportlesson();
			break;
		default:
			res = R.drawable.format_ufo;
			lesson_item_img.setImageResource(res);
			unsupportlesson();
			break;
		}
		return res;
	}
	
	/**
	 * 不支持的课件UI数据规范
	 */
	private void unsupportlesson() {
		// Replaces the status with an unsupported notice and hides all download controls of the
		// current row.
		statusTxt.setText("客户端不支持该类型课时");
		percentTxt.setVisibility(View.GONE);
		percentPb.setVisibility(View.GONE);
		downloadBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.GONE);
	}


	private void defaultUI(PackageKnowledgeInfo item ){
		statusTxt.setVisibility(View.VISIBLE);
		// Exams show score over maximum score; other types show the study progress percent and
		// earned credits over total credits.
		if(item.FileType ==KnowledgeConstants.FileType.Exam)
			statusTxt.setText("得分:"+item.ExamScore+"/"+item.ExamMaxScore);
		else statusTxt.setText("进度:"+item.StudySchedule+"%  学分:"+item.AlreadyStudyScore+"/"+item.StudyScore);
		downloadBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.GONE);
		percentTxt.setVisibility(View.GONE);
		percentPb.setVisibility(View.GONE);
	}
	
	
	public void updateDownloadStatus(DownloadItem currentitem) {
		
		long currentSize = currentitem.currentSize;
		long totalSize = currentitem.totalSize;
		int percent = 0;
		
		// The percent is currentSize*100/totalSize in long arithmetic, truncated: 512 of 2048
		// bytes gives 25, and 2047 of 2048 gives 99. A zero total leaves 0 and avoids dividing by
		// zero.
		if(totalSize != 0){
			percent = (int) ((currentSize * 100 )/ totalSize);
		}

		percentPb.setProgress(percent);
		percentTxt.setText(""+percent+"%");
		
		// Progress is written for every item, but the controls change only when show is 0.
		if(currentitem.show == 0){
			switch(currentitem.status){
			case DownloadModule.DOWNLOAD_WAITING: // 队列中
				statusTxt.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				percentPb.setVisibility(View.VISIBLE);
				percentTxt.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				break;
			case DownloadModule.DOWNLOADING: // 下载中
				statusTxt.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				percentPb.setVisibility(View.VISIBLE);
				percentTxt.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				break;
			case DownloadModule.DOWNLOAD_FAILED: // 下载失败
				statusTxt.setVisibility(View.VISIBLE);
				statusTxt.setText("下载失败");
				pauseBtn.setVisibility(View.GONE);
				percentPb.setVisibility(View.GONE);
				percentTxt.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
				break;
			case DownloadModule.DOWNLOAD_SUCCESS: // 已下载
				statusTxt.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);
				percentPb.setVisibility(View.GONE);
				percentTxt.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.GONE);

				break;
			// A stopped download keeps its progress visible next to the download button that
			// starts it again.
			case DownloadModule.DOWNLOAD_STOP: // 已暂停
				statusTxt.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				percentPb.setVisibility(View.VISIBLE);
				percentTxt.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.VISIBLE);
				break;
				
			default:
				statusTxt.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
}
