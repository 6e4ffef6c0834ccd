/*
 * Base activity for players with a bottom toolbar that offers detail, comment, favourite and
 * download actions. Every onResume fetches the knowledge info again through sendRequest. The
 * shared handler stores the reply in knowledgeInfo, which gotoDetail needs and which decides
 * whether the favourite button stays enabled. Favourite, info and study-record requests all report
 * back through the same handler, and a study-record success calls the subclass's startHelper.
 */
package com.dradador.module.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.request.AddToMyFavoriteRequest;
import com.dradador.module.common.knowledgedetail.request.GetKnowledgeInfoRequest;
import com.dradador.module.common.publishcomment.CommentActivity;
import com.dradador.module.play.pdf.AbsPDFScoreTrackActivity;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.pointsystem.request.ChangeUserStudyRecordRequest;

/**
 * 有底部工具条视屏播放
 */
public abstract class AbsWithButtomLayoutActivity extends AbsPDFScoreTrackActivity {
	protected float downy=0,upy=0;
	/**
	 * Because the flag is static it is shared by all instances; onBackPressed resets it and
	 * FullScreenShowOrNot reads it to show or hide reader_bottom.
	 */
	public static boolean fullscreen = false;
	protected  ImageView commentButton,collectButton,downloadButton,detailButton;
	protected  LinearLayout reader_bottom,downloadlinear;
	protected int sourceType;
	protected KnowledgeInfo knowledgeInfo =null;
	protected PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GetKnowledgeInfoRequest.GETKNOWLEDGEINFO_SUCCESS:
				// 知识点详情返回
				knowledgeInfo = (KnowledgeInfo) msg.obj;
				// Favouriting is disabled only once the server reports the item as already a
				// favourite; otherwise the button keeps its current state.
				if (knowledgeInfo != null && knowledgeInfo.IsMyFavourite) {
					collectButton.setEnabled(false);
				}
				break;
			case AddToMyFavoriteRequest.ADDTOMYFAVORITE_RESULT:
				String message = (String) msg.obj;
				// Whatever text the server returns, the button is disabled and the text is shown
				// as a toast.
				collectButton.setEnabled(false);
				Toast.makeText(AbsWithButtomLayoutActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case AddToMyFavoriteRequest.ADDTOMYFAVORITE_FAILED:
				Toast.makeText(AbsWithButtomLayoutActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(AbsWithButtomLayoutActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case ChangeUserStudyRecordRequest.CHANGERECORD_SUCC:
				int status = (Integer) msg.obj;
				// Status 1 sets the current study to 1, starts the subclass's tracking helper and
				// turns anti-cheat off. Any other status shows a failure toast and turns
				// anti-cheat on.
				if (status == 1) {
					PointSystemStudyTrackHelper.getHelper().setCurrentStudy(1);
					startHelper();
					antiCheat(false);
				} else {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					antiCheat(true);
				}
				break;
			case ChangeUserStudyRecordRequest.CHANGERECORD_FAILED:
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	protected  void gotoDetail(){
		// Does nothing until the info request has returned, because the title and types come from
		// knowledgeInfo.
		if(knowledgeInfo!=null){
			Intent intent = new Intent(AbsWithButtomLayoutActivity.this,KnowledgeInfoActivity.class);
			intent.putExtra("name", knowledgeInfo.Title);
			intent.putExtra("id", knowledgeID);
			intent.putExtra("viewUrl", viewUrl);
			intent.putExtra("KnowledgeType", knowledgeInfo.KnowledgeType);
			intent.putExtra("FileType", knowledgeInfo.FileType);
			//课程包中的内容 SourceType 传 3
			if(knowledgeInfo.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && knowledgeInfo.FileType == KnowledgeConstants.FileType.CoursePackage){
				intent.putExtra("SourceType", 3);
			}else{
				intent.putExtra("SourceType", 0);
			}
			startActivity(intent);
		}
	};
	
	
	
	
	protected  void comment(){
		Intent intent = new Intent(this,CommentActivity.class);
		intent.putExtra("id", knowledgeID);
		intent.putExtra("viewUrl", viewUrl);
		intent.putExtra("SourceType", sourceType);
		startActivity(intent);
	};
	
	protected  void collect(){
		AddToMyFavoriteRequest request = new AddToMyFavoriteRequest("AddToMyFavorite", viewUrl, handler);
		request.start();
	};
	
	protected  void download(){
		// 0: 在下载列表中显示
		App.getDownloadModule().getItem(knowledgeID).show = 0;
		downloadButton.setEnabled(false);
	};
	
	
	public void sendRequest(){
		GetKnowledgeInfoRequest request = new GetKnowledgeInfoRequest(knowledgeID,viewUrl,handler);
		request.start();
	}
	
	protected abstract void startHelper();
	
	public void changeStudyRecord(){
		ChangeUserStudyRecordRequest request = new ChangeUserStudyRecordRequest(knowledgeID,viewUrl,handler);
		request.start();
		jumptostudy.setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		// Requesting on every resume refreshes knowledgeInfo, such as the favourite state, after
		// the user comes back from the detail or comment screen.
		sendRequest();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		fullscreen=false;
		super.onBackPressed();
	}
	
	public void FullScreenShowOrNot(){
		if(fullscreen){
			reader_bottom.setVisibility(View.GONE);
		}else{
			reader_bottom.setVisibility(View.VISIBLE);
		}
	}
}
