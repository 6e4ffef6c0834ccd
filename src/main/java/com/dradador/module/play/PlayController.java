/*
 * Single entry point for playback. play wraps its arguments in a PlayItem and finds or builds the
 * matching DownloadItem. It may stop at a mobile-data warning; otherwise it asks ExcutorFactory
 * for a player and starts it.
 */
package com.dradador.module.play;

import android.content.Context;
import android.content.Intent;

import com.dradador.common.NetModule;
import com.dradador.module.App;
import com.dradador.module.common.FlowMonitorDialog;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.play.excutor.excutorImpl.AbsPlayExcutor;

public class PlayController {
	private static final Object BLOCK = new Object();
	private static PlayController instance = null;
	private NetModule netModule = App.getNetModule();
	private static DownloadModule downloadModule = App.getDownloadModule();
	private DownloadItem downloadItem = null;
	private PlayItem playItem ;
	private PlayController() {

	}

	public static PlayController getPlayManager() {
		// Creation is synchronized on BLOCK so that concurrent first calls share one instance.
		synchronized (BLOCK) {
			if (instance == null) {
				instance = new PlayController();
			}
		}
		return instance;
	}

	public void play(Context context, String id, String knowledgeID, int recordType, int knowledgeType, int fileType, String downloadURL, String title, String imageURL, String onlineURL,
			String knowledgeName, String createDate, String createUserName, String viewUrl, int sourceType, String content) {

		playItem = new PlayItem(id, knowledgeID, recordType, knowledgeType, fileType, downloadURL, title, imageURL, onlineURL, knowledgeName, createDate, createUserName, viewUrl, sourceType, content);

		downloadItem = downloadModule.getItem(id);
		// Downloads are stopped before any playback decision, even when playback later stops at
		// the mobile-data warning.
		downloadModule.stopAllwithoutFailed();
		if (downloadItem == null) {// downloadItem可能会为null

			// With no stored item, a new one is built from the same arguments with show set to 1,
			// not the 0 that lists an item in the download list.
			downloadItem = new DownloadItem(id, knowledgeID, recordType, knowledgeType, fileType, downloadURL, title, imageURL, onlineURL, knowledgeName, createDate, createUserName, viewUrl, sourceType,
					content);
			downloadItem.show = 1;
			// Video and screen courses on mobile data open FlowMonitorDialog with justalert and
			// return without playing; other file types go on to play.
			if (netModule.isMobileType() && (fileType == KnowledgeConstants.FileType.ScreenCourse || fileType == KnowledgeConstants.FileType.Video)) {
				Intent intent = new Intent(context, FlowMonitorDialog.class);
				intent.putExtra("justalert", true);
				context.startActivity(intent);
				return;
			}
		} else if (downloadItem.status != DownloadModule.DOWNLOAD_SUCCESS) {
			// 如果已经下载视频或者文件，播放时不用关心移动网络
			if (netModule.isMobileType() && (fileType == KnowledgeConstants.FileType.ScreenCourse || fileType == KnowledgeConstants.FileType.Video)) {
				// Only items that are not fully downloaded get this check; a finished download
				// plays on mobile data with no warning.
				Intent intent = new Intent(context, FlowMonitorDialog.class);
				intent.putExtra("justalert", true);
				context.startActivity(intent);
				return;
			}
		}

		AbsPlayExcutor excutor = new ExcutorFactory(context, downloadItem, playItem).createExcutor();
		// A null player means the item was null or its type unsupported, and nothing more happens.
		if(excutor != null){
			excutor.play();
		}
		
	}

}
