/*
 * Binds reference items to lesson rows that show a title and a file-type icon, and getView keeps
 * every download control hidden. As in the package lesson adapter, the row views live in fields
 * reassigned on each bind, so defaultUI and updateDownloadStatus change the row bound most
 * recently. updateDownloadStatus sets a status label and the control visibility from a
 * DownloadItem's state.
 */
package com.dradador.module.common.knowledgedetail.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.domain.ReferenceDataInfo;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

/**
 * 课时
 */
public class ScreenCourseLessonAdapter extends AbsAdapter<ReferenceDataInfo> {
	/**
	 * Views of the row currently being bound; they are replaced on every getView call.
	 */
	private TextView percentTxt;
	private TextView statusTxt;
	private LinearLayout pauseBtn;
	private LinearLayout downloadBtn;
	private ProgressBar percentPb;
	private ImageView lesson_item_img;
	private TextView lesson_item_title;
	private LinearLayout statuslayout;
	public ScreenCourseLessonAdapter(Context context,Handler handler) {
		super(context,handler);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReferenceDataInfo item = mList.get(position);
		// Downloads for references are keyed by HttpServerFilePath, not by an ID.
		final DownloadItem downloadtemp = App.getDownloadModule().getItem(item.HttpServerFilePath);
		if ( convertView == null)
			convertView = mInflater.inflate(R.layout.lessons_list_item, null);
		percentTxt = ViewHolder.get(convertView, R.id.download_percent_txt);
		statusTxt = ViewHolder.get(convertView, R.id.itemstatusTxt);
		pauseBtn = ViewHolder.get(convertView, R.id.download_item_pause);
		downloadBtn = ViewHolder.get(convertView, R.id.download_item_download);
		percentPb= ViewHolder.get(convertView, R.id.download_percent);
		lesson_item_img= ViewHolder.get(convertView, R.id.lesson_item_img);
		lesson_item_title= ViewHolder.get(convertView, R.id.title);
		statuslayout = ViewHolder.get(convertView, R.id.statuslayout);
		// The status area is hidden on every bind, including recycled rows.
		statuslayout.setVisibility(android.view.View.GONE);
		defaultUI();
		lesson_item_title.setText(item.Title);
		
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// downloadtemp is the item found when this row was bound. In getView the pause
				// button stays hidden after defaultUI, since getView never calls
				// updateDownloadStatus.
				App.getDownloadModule().stop(downloadtemp.id);
				notifyDataSetChanged();
			}
		});
		
		
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 课时下载暂不启用
			}
		});
		lesson_item_img.setImageResource(KnowledgeConstants.getFileTypeImageRes(item.Type));
		return convertView;
	}




	private void defaultUI(){
		// The status text is set to the not-downloaded label, but the view stays hidden along with
		// every control.
		statusTxt.setText("未下载");
		statusTxt.setVisibility(View.GONE);
		downloadBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.GONE);
		percentTxt.setVisibility(View.GONE);
		percentPb.setVisibility(View.GONE);
	}
	
	
	public void updateDownloadStatus(DownloadItem currentitem, View view) {
		
		long currentSize = currentitem.currentSize;
		long totalSize = currentitem.totalSize;
		int percent = 0;
		
		// Same truncated percent as the package adapter: 300 of 1200 gives 25, and a total of 0
		// keeps 0.
		if(totalSize != 0){
			percent = (int) ((currentSize * 100 )/ totalSize);
		}

		percentPb.setProgress(percent);
		percentTxt.setText(""+percent+"%");
		// Unlike the package adapter, there is no show check and each status sets its own label.
		// Waiting shows only the pause button, without progress.
		switch(currentitem.status){
		case DownloadModule.DOWNLOAD_WAITING:
			statusTxt.setText("队列中");
			pauseBtn.setVisibility(View.VISIBLE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOADING:
			statusTxt.setText("下载中");
			pauseBtn.setVisibility(View.VISIBLE);
			percentPb.setVisibility(View.VISIBLE);
			percentTxt.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOAD_FAILED:
			statusTxt.setText("已失败");
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.VISIBLE);
			break;
		case DownloadModule.DOWNLOAD_SUCCESS:
			statusTxt.setText("已下载");
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);

			break;
		// Stopped keeps the progress visible and shows the download button in place of pause.
		case DownloadModule.DOWNLOAD_STOP:
			statusTxt.setText("已暂停");
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.VISIBLE);
			percentTxt.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.VISIBLE);
			break;
			
		// Unknown statuses leave the label and visibility as they were; only the progress values
		// are updated.
		default:
			break;
		}
	}
	
}
