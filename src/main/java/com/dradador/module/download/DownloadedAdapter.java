/*
 * Renders each finished download as a list row showing its file size read from disk, a thumbnail,
 * a title, a subtitle and a file-type label. The row also has a delete button and a thumbnail that
 * starts playback when tapped. getView first looks up the row's views and stores them in shared
 * fields. It then branches on recordType to showKnowledge or showLessonofPackage, which write into
 * those same fields, so the helpers must only run after the lookups in getView.
 */
package com.dradador.module.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.play.PlayController;

import java.io.File;
import java.util.Date;

/**
 * These fields point at the views of whichever row is being bound right now; every getView call
 * overwrites them, so they are valid only during that call.
 */
public class DownloadedAdapter extends AbsAdapter<DownloadItem> {
	private TextView filetype;
	private ImageView download_item_img;
	private TextView download_item_title;
	private TextView itemsubtxt;
	
	public DownloadedAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadItem item = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_layout, null);
		}
		ImageView delete = ViewHolder.get(convertView, com.dradador.R.id.delete);
		TextView filesize = ViewHolder.get(convertView, R.id.filesize);
		final DownloadModule downloadModule = App
				.getDownloadModule();
		File f = new File(item.filePath);
		// File.length returns 0 when the file does not exist, so a missing file is shown with a
		// size of zero.
		long size = f.length();
		filesize.setText("大小:" + App.getFileModule().formetFileSize(size));
		download_item_img = ViewHolder.get(convertView, R.id.item_img);
		download_item_title = ViewHolder
				.get(convertView, R.id.download_item_title);
		itemsubtxt = ViewHolder.get(convertView, R.id.itemsubtxt);
		filetype = ViewHolder.get(convertView, R.id.filetype);
		App.getImageModule().displayImage(item.imageURL, download_item_img);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadModule.delete(item.id);
				// notifyDataSetChanged redraws from mList as it stands; this handler does not
				// remove the item from mList itself.
				notifyDataSetChanged();
			}
		});

		download_item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayController
						.getPlayManager()
						.play(mContext, item.id, item.knowledgeID,
								item.recordType, item.knowledgeType,
								item.fileType, item.url, item.title,
								item.imageURL, item.httpServerFilePath,
								item.knowledgeName, item.createDate,
								item.createUserName, item.viewUrl, item.sourceType, item.content);
			}
		});
		// recordType 1 fills a knowledge row and -1 a lesson-package row; any other value leaves
		// title, subtitle and type text as the recycled view last had them.
		switch (item.recordType) {
		case 1:
			showKnowledge(item);
			break;
		case -1:
			showLessonofPackage(item);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Builds the subtitle from the relative time and the uploader, skipping empty parts: "3天前" and
	 * "admin" give "3天前  admin发布", while an empty time gives "admin发布". If building the Date
	 * throws, the current time is used instead.
	 */
	private void showKnowledge(DownloadItem item) {
		String title = item.title;
		download_item_title.setText(title);
		Date d;
		try {
			d = new Date(item.createDate);
		} catch (Exception e) {
			Log.e("Downloading", "时间格式错误！");
			e.printStackTrace();
			d = new Date();
		}
		String subtxt = "";
		String createtime = TimeUtils.getTimeRemain(d);
		if (!TextUtils.isEmpty(createtime)) {
			subtxt = subtxt + createtime;
		}
		String username = item.createUserName;
		if (!TextUtils.isEmpty(subtxt)) {
			subtxt = subtxt + "  ";
		}
		if (!TextUtils.isEmpty(username)) {
			subtxt = subtxt + username;
		}
		subtxt = subtxt + "发布";
		itemsubtxt.setText(subtxt);
		String fileType = KnowledgeConstants.getFileTypeName(item.fileType);
		filetype.setText(fileType);
	}

	/**
	 * Here the package name is the title and the lesson title is the subtitle; an empty lesson
	 * title leaves the subtitle untouched.
	 */
	private void showLessonofPackage(DownloadItem item) {
		String title = item.knowledgeName;
		download_item_title.setText(title);
		String lessonname = item.title;
		if (!TextUtils.isEmpty(lessonname)) {
			itemsubtxt.setText("课程包 : " + lessonname);
		}
		String knowledgefiletype = KnowledgeConstants
				.getFileTypeName(item.fileType);
		filetype.setText(knowledgefiletype);
	}
}
