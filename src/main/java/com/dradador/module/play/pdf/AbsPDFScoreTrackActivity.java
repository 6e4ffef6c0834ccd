/*
 * Base activity that shows the point-system study-tracking state for PDF viewing. It implements
 * PointSystemProgressListener, so PointSystemStudyTrackHelper calls its methods to push progress,
 * score, preview text, the finish/comment prompt and the frozen state. Those methods turn each
 * callback into text and visibility changes on views that a subclass must bind first. The views
 * are public fields, and knowledgeID and viewUrl are filled by subclasses. controlPopUpPlayState
 * pauses the helper while a pop-up is shown and restarts it for this knowledge item afterwards.
 */
package com.dradador.module.play.pdf;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.PointSystemProgressListener;
import com.dradador.module.play.video.InterceptorTouchEventActivity;

public abstract class AbsPDFScoreTrackActivity extends InterceptorTouchEventActivity implements PointSystemProgressListener {
	/**
	 * Identifies the study item to the tracking helper; it must be set before any start call here,
	 * or the helper starts with null.
	 */
	protected String knowledgeID;
    protected String viewUrl;
    public TextView remaintime;
    public TextView preview_tv;
    public TextView studyprogress; //学习进度
    public TextView studypoint; //积分
    public TextView studyover; // 学完此节课
    public TextView commentgetscore; //评论功能，区别学完此节课，评论一下才能获得积分
    public LinearLayout pointsystem_layout;
    public LinearLayout progresslayout; //可预览时隐藏
    public LinearLayout trackprevent_layout;
    public TextView trackprevent_tv;
    public TextView jumptostudy;
	/**
	 * Null-checked, so it does nothing when the progress view is absent from the layout.
	 */
	public void updateLocalProgress(String progress) {
		if(studyprogress != null ){
			studyprogress.setText(progress);
		}
	}

	/**
	 * Unlike updateLocalProgress this does not check for null, so studypoint must already be
	 * bound.
	 */
	public void updateLocalScore(String score) {
		studypoint.setText(score);
	}

	public void openPointSystem(boolean active) {
		if (active) {
			PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
			// Schedules at or above 100 are shown as exactly 100%, so the label never passes full
			// progress.
			if (helper.getStudySchedule() >= 100) {
				if(studyprogress != null ){
				    studyprogress.setText("进度: " + 100 + "%");
				}
			} else {
				if(studyprogress != null ){
					studyprogress.setText("进度: " + helper.getStudySchedule()
							+ "%");
				}
			}
			
			if(studypoint != null ){
				studypoint.setText("总" + helper.getStandardStudyScore() + "个学分");
			}
			if(pointsystem_layout != null){
			    pointsystem_layout.setVisibility(View.VISIBLE);
			}
		} else {
			if(pointsystem_layout != null){
				pointsystem_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * At most one of studyover and commentgetscore ends up visible and enabled. Null or empty text
	 * hides both. Text containing the "已学完此" phrase goes to studyover, and any other text goes to
	 * commentgetscore. Only studyover is null-checked, so commentgetscore must be bound whenever
	 * studyover is.
	 */
	public void flushFinishComentGetScoreContent(String str) {
		if(studyover != null){
			if (TextUtils.isEmpty(str)) {
				studyover.setVisibility(View.GONE);
				commentgetscore.setVisibility(View.GONE);
			} else {
				if(str.contains("已学完此")){
					studyover.setVisibility(View.VISIBLE);
					commentgetscore.setVisibility(View.GONE);
					commentgetscore.setEnabled(false);
					studyover.setText(str);
					studyover.setEnabled(true);
				}else{
					studyover.setVisibility(View.GONE);
					studyover.setEnabled(false);
					commentgetscore.setVisibility(View.VISIBLE);
					commentgetscore.setText(str);
					commentgetscore.setEnabled(true);
				}
			}
		}
		
	}

	/**
	 * Tracking is paused while a pop-up covers the reader. On dismissal it is restarted with the
	 * PDF file type rather than resumed.
	 */
	public void controlPopUpPlayState(boolean isPropUp) {
		if (isPropUp) {
			PointSystemStudyTrackHelper.getHelper().pause();
		} else {
			PointSystemStudyTrackHelper.getHelper().start(this, knowledgeID,
					viewUrl, FileType.PDF);
		}
	}

	/**
	 * The preview notice and the progress layout exclude each other: empty text shows the
	 * progress, and non-empty text shows the notice instead.
	 */
	public void flushPreViewContent(String str) {
		if (TextUtils.isEmpty(str)) {
			preview_tv.setVisibility(View.GONE);
			progresslayout.setVisibility(View.VISIBLE);
		} else {
			preview_tv.setVisibility(View.VISIBLE);
			preview_tv.setText(str);
			progresslayout.setVisibility(View.GONE);
		}
	}

	/**
	 * While frozen, the anti-cheat layout replaces the point-system block; unfreezing swaps them
	 * back.
	 */
	public void antiCheat(boolean isFrozen) {
		if (isFrozen) {
			trackprevent_layout.setVisibility(View.VISIBLE);
			pointsystem_layout.setVisibility(View.GONE);
		} else {
			trackprevent_layout.setVisibility(View.GONE);
			pointsystem_layout.setVisibility(View.VISIBLE);
		}
	}

}
