/*
 * Renders in-progress downloads with a progress bar, a percentage, a status text and buttons whose
 * visibility follows the item's status. getView looks up the row's views into shared fields and
 * fills the text according to recordType. It wires begin and download to mDownloadHelper.proceed
 * and pause to DownloadModule.stop. Finally it calls updateDownloadStatus to set the progress and
 * toggle the controls. Because the fields are shared, the helpers only act on the row currently
 * being bound.
 */
package com.dradador.module.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;

import java.util.Date;

/**
 * These fields hold the views of the row being bound and are overwritten on every getView call.
 */
public class DownloadingAdapter extends AbsAdapter<DownloadItem> {
	private LinearLayout beginBtn;
	private LinearLayout downloadBtn;
	private LinearLayout pauseBtn;
	private ProgressBar percentPb;
	private TextView percentTxt;
	private TextView statusTxt;
	private TextView titleTxt;
	private ImageView itemImg;
	private TextView itemsubTxt;
	private TextView filetype;

	public DownloadingAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadItem item = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.downloading_list_item,
					null);
		}
		titleTxt = ViewHolder.get(convertView, R.id.download_item_title);
		percentTxt = ViewHolder.get(convertView,
				R.id.download_item_percent_txt);
		itemsubTxt = ViewHolder.get(convertView, R.id.itemsubtxt);
		statusTxt = ViewHolder.get(convertView, R.id.itemstatusTxt);
		beginBtn = ViewHolder.get(convertView, R.id.download_item_begin);
		pauseBtn = ViewHolder.get(convertView, R.id.download_item_pause);
		downloadBtn = ViewHolder.get(convertView, R.id.download_item_download);
		itemImg = ViewHolder.get(convertView, R.id.item_img);
		percentPb = ViewHolder.get(convertView, R.id.download_item_percent);
		filetype = ViewHolder.get(convertView, R.id.filetype);
		App.getImageModule().displayImage(item.imageURL, itemImg);
		switch (item.recordType) {
		case 1:
			showKnowledge(item);
			break;
		case -1:
			showLessonOfPackage(item);
			break;
		default:
			break;
		}
		// Begin and download both resume the item through proceed. updateDownloadStatus shows
		// begin for stopped and failed items and hides download in every status it handles.
		beginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadHelper.proceed(mContext, item);
			}
		});

		pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only asks the module to stop. The row changes once the fragment's
				// listener reloads the list.
				App.getDownloadModule().stop(item.id);
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadHelper.proceed(mContext, item);
			}
		});
		// Runs after the text is filled so that progress and button visibility reflect the item's
		// current status.
		updateDownloadStatus(item, convertView);
		return convertView;
	}

	private void showKnowledge(DownloadItem item) {
		String title = item.title;
		titleTxt.setText(title);
		Date d;
		try {
			d = new Date(item.createDate);
		} catch (Exception e) {
			Log.e("Downloading", "时间格式错误！");
			e.printStackTrace();
			d = new Date();
		}
		String time = TimeUtils.getTimeRemain(d);
		String username = item.createUserName;
		// Time and user name are joined without empty checks, so "3天前" and "admin" give "3天前
		// admin发布".
		itemsubTxt.setText(time + "  " + username + "发布");
		ImageLoader.getInstance().displayImage(item.imageURL, itemImg, mOptions);
		String knowledgeType = KnowledgeConstants.getFileTypeName(item.fileType);
		filetype.setText(knowledgeType);
	}

	/**
	 * Title and subtitle are only written when non-empty; otherwise the recycled view keeps its
	 * old text.
	 */
	private void showLessonOfPackage(DownloadItem item) {
		String title = item.knowledgeName;
		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}
		String subname = item.title;
		if (!TextUtils.isEmpty(subname)) {
			itemsubTxt.setText("课程包:" + subname);
		}
		String knowledgefiletype = KnowledgeConstants
				.getFileTypeName(item.fileType);
		filetype.setText(knowledgefiletype);
	}

	/**
	 * 根据下载项设置下载状态和进度
	 */
	public void updateDownloadStatus(DownloadItem item, View view) {
		// Percent is 100 × currentSize / totalSize in long arithmetic, truncated: 512 of 2048
		// bytes gives 25. A totalSize of 0 keeps it at 0 and avoids division by zero.
		int percent = 0;
		long currentSize = item.currentSize;
		long totalSize = item.totalSize;
		if (totalSize != 0) {
			percent = (int) (100 * currentSize / totalSize);
			System.out.println(percent);
		}
		// Progress is set before the switch and stays set even in states where the bar is hidden.
		percentPb.setProgress(percent);
		percentTxt.setText(String.valueOf(percent) + "%");

		// Waiting shows only pause, stopped shows begin and progress, downloading shows pause and
		// progress, success hides every control and failed shows only begin. Any other status
		// leaves visibility as the recycled view had it.
		switch (item.status) {
		case DownloadModule.DOWNLOAD_WAITING:
			statusTxt.setText("队列中");
			beginBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOAD_STOP:
			statusTxt.setText("已暂停");
			beginBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.VISIBLE);
			percentTxt.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOADING:
			statusTxt.setText("下载中");
			beginBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			percentPb.setVisibility(View.VISIBLE);
			percentTxt.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOAD_SUCCESS:
			statusTxt.setText("已下载");
			beginBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			break;
		case DownloadModule.DOWNLOAD_FAILED:
			statusTxt.setText("已失败");
			beginBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
			percentPb.setVisibility(View.GONE);
			percentTxt.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
