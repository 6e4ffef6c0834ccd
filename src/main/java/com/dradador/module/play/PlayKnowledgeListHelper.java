/*
 * Starts playback of a knowledge item picked from a list and shows a spinner meanwhile. Articles
 * are fetched first with GetKnowledgeInfoRequest. The reply on message 15 is passed to
 * KnowledgeInfoProvider listeners and then played from what the provider returns. Course packages
 * open KnowledgeInfoActivity instead, and other items go straight to PlayController. The spinner
 * is dismissed at the end of each path, on errors, or by a delayed message.
 */
package com.dradador.module.play;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.request.GetKnowledgeInfoRequest;

public class PlayKnowledgeListHelper {
	private String viewUrl;
	private int SourceType = -1;
	private Context mContext = null;
	private KnowledgeInfoProvider provider = null;
	private ProgressDialog progress = null;
	private PlayController playManager = null;
	private static final int DISMISSPROGRESS = 441;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 15:
				// play() then reads the info back from the provider rather than from this message.
				KnowledgeInfo knowledgeInfo = (KnowledgeInfo) msg.obj;
				// 单例模式通知所有监听器
				KnowledgeInfoProvider.getInstance().notifyAll(knowledgeInfo);
				// 直接在这调用播放的方法
				play();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				onDismissProgress();
				break;
			case -10:
				// No break follows, so after broadcasting the data-exception intent the -10 case
				// continues into DISMISSPROGRESS.
				App.instance.sendBroadcast(new Intent("com.dradador.dataexception"));
				onDismissProgress();
			case DISMISSPROGRESS:
				onDismissProgress();
			}
		}

		
	};

	public PlayKnowledgeListHelper(Context context) {
		mContext = context;
		provider = KnowledgeInfoProvider.getInstance();
		playManager = PlayController.getPlayManager();
		initLoadingView();
	}

	/**
	 * 播放知识点
	 * 
	 * @param sourceType
	 *            来源类型
	 */
	public void playKnowledge(Context context, String knowledgeID, int knowledgeType, int fileType, String downloadURL,
			String title, String imageURL, String onlineURL, String createDate, String createUserName, String viewUrl, int sourceType) {
		onShowProgress();
		// viewUrl and SourceType are kept in fields because the article path plays later from the
		// handler, where only the provider's info is at hand.
		SourceType = sourceType;
		this.viewUrl = viewUrl;
		if(knowledgeType == KnowledgeConstants.KnowledgeType.Article){
			sendKnowledgeInfoRequestForid(knowledgeID, viewUrl);//请求 
		} else if (knowledgeType == KnowledgeConstants.KnowledgeType.Course && fileType == KnowledgeConstants.FileType.CoursePackage) {
			// 课程包中的视频,进去交给KnowledgeInfoActivity处理
			enterPackageCourseInfo(title, knowledgeID, viewUrl, knowledgeType, fileType, sourceType);
			onDismissProgress();
		} else {
			// The knowledge ID is passed as both id and knowledgeID, the title doubles as
			// knowledgeName, and content is empty.
			playManager.play(mContext, knowledgeID, knowledgeID, KnowledgeConstants.RECORDTYPE_KNOWLEDGE, 
					knowledgeType, fileType, downloadURL, title,
					imageURL, onlineURL, title, createDate, createUserName,
					viewUrl, sourceType, "");
			// The spinner closes 1500 ms after play is called, through the DISMISSPROGRESS
			// message.
			handler.sendEmptyMessageDelayed(DISMISSPROGRESS, 1500);
		}
	}

	public void initLoadingView() {
		// The spinner is indeterminate and touching outside it does not cancel it; it is built
		// once in the constructor and reused for every call.
		progress = new ProgressDialog(mContext, 0);
		progress.setIndeterminate(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("加载中...");
		progress.setCanceledOnTouchOutside(false);
	}

	private void onShowProgress(){
		progress.show();
	}

	private void onDismissProgress(){
		if (progress != null)
			progress.dismiss();
	}

	/**
	 * 开始播放
	 */
	private void play(){
		KnowledgeInfo knowledgeInfo = provider.getknowledgeInfo();
		// If the provider holds no info nothing plays, but the spinner is still dismissed.
		if(knowledgeInfo != null){
			// Here too ID serves as both ids and Title as both title and knowledgeName, and
			// HttpServerFilePath becomes onlineURL, the address ExcutorFactory gives the video
			// player.
			playManager.play(mContext, knowledgeInfo.ID, knowledgeInfo.ID, KnowledgeConstants.RECORDTYPE_KNOWLEDGE, knowledgeInfo.KnowledgeType,
					knowledgeInfo.FileType, knowledgeInfo.KnowledgeFileUrl, knowledgeInfo.Title,
					knowledgeInfo.ImageUrl, knowledgeInfo.HttpServerFilePath, knowledgeInfo.Title, knowledgeInfo.CreateDate, knowledgeInfo.CreateUserName, viewUrl, SourceType, knowledgeInfo.Content);
		}
		onDismissProgress();
	}

	/**
	 * 进入包详情
	 */
	private void enterPackageCourseInfo(String name, String id, String viewUrl, int KnowledgeType, int FileType, int SourceType) {
		Intent intent = new Intent(mContext, KnowledgeInfoActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		intent.putExtra("viewUrl", viewUrl);
		intent.putExtra("KnowledgeType", KnowledgeType);
		intent.putExtra("FileType", FileType);
		intent.putExtra("SourceType", SourceType);
		mContext.startActivity(intent);
	}

	/**
	 * 知识点 请求
	 */
	private void sendKnowledgeInfoRequestForid(String id, String viewUrl) {
		GetKnowledgeInfoRequest kri = new GetKnowledgeInfoRequest(id, viewUrl, handler);
		kri.start();
	}
}
