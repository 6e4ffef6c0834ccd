/*
 * Chooses the player for one PlayItem by its file type. Document types (Word, Excel, PDF, text,
 * PPT) share the PDF player with the download URL, and images use the image player. Articles
 * render the item's content as HTML, and video and screen courses use the online URL. Every player
 * except the image player also gets the download item. Callers build the factory and then call
 * createExcutor, as PlayController does.
 */
package com.dradador.module.play;

import android.content.Context;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.play.excutor.excutorImpl.AbsPlayExcutor;
import com.dradador.module.play.excutor.excutorImpl.HtmlPlayExcutor;
import com.dradador.module.play.excutor.excutorImpl.ImagePlayExcutor;
import com.dradador.module.play.excutor.excutorImpl.PdfPlayExcutor;
import com.dradador.module.play.excutor.excutorImpl.VideoPlayExcutor;

public class ExcutorFactory {
	private AbsPlayExcutor excutor = null;
	private DownloadItem downloadItem = null;
	private Context context = null;
	private PlayItem playItem = null;

	public ExcutorFactory(Context context, DownloadItem downloadItem, PlayItem playItem) {
		init(context, playItem);
		this.downloadItem = downloadItem;
	}

	private void init(Context context, PlayItem playItem) {
		this.context = context;
		this.playItem = playItem;
	}

	public AbsPlayExcutor createExcutor() {
		// A null item returns null without showing a toast.
		if (playItem == null)
			return null;

		// 按文件类型选择播放器
		switch (playItem.fileType) {
		case KnowledgeConstants.FileType.Word:
		case KnowledgeConstants.FileType.Excel:
		case KnowledgeConstants.FileType.Pdf:
		case KnowledgeConstants.FileType.Txt:
		case KnowledgeConstants.FileType.PPT:
			excutor = new PdfPlayExcutor(context, playItem.downloadURL, downloadItem, playItem.knowledgeID, playItem.viewUrl);
			break;
		case KnowledgeConstants.FileType.Image:
			excutor = new ImagePlayExcutor(context, playItem.downloadURL, playItem.knowledgeID, playItem.viewUrl, playItem.sourceType);
			break;
		case KnowledgeConstants.FileType.Article:
			excutor = new HtmlPlayExcutor(context, playItem.content, downloadItem, playItem.knowledgeID, playItem.viewUrl, playItem.sourceType);
			break;
		case KnowledgeConstants.FileType.Video:
		case KnowledgeConstants.FileType.ScreenCourse:
			excutor = new VideoPlayExcutor(context, playItem.onlineURL, downloadItem, playItem.knowledgeName, playItem.knowledgeID, playItem.viewUrl, playItem.sourceType);
			break;
		default:
			// On a new factory an unsupported type shows a toast and leaves excutor null, so null
			// is returned and the caller plays nothing.
			Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
			break;
		}
		return excutor;
	}
}
