/*
 * Chooses the text of the learned/comment button from the shared PointSystemStudyTrackHelper's
 * progress and hands it to the listener. Between the configured StudyRate and 100 the text says
 * the item has been learned. At 100 or more it offers commenting, naming credit only when the item
 * is outside a plan, the credit mode is not 0 and the obtained score is still below the standard.
 * Below StudyRate the text is empty.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import com.dradador.module.play.studyprocess.GlobaPointSystemConfig;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;

public class CommentLearnedController{
	
	public static final int IMMEDIATE_OBTAINSCORE = 1;//立即获取学分
	public static final int COMMENTED_OBTAINSCORE = 2;//评论完获取学分
	
	private boolean isplan = false;
	private FileType fileType = FileType.UNKNOW;
	
	private GetScoreModeContentListener listener;
	
	private PointSystemStudyTrackHelper helper = null;
	
	public CommentLearnedController(boolean isplan,FileType filetype){
		this.isplan = isplan;
		helper = PointSystemStudyTrackHelper.getHelper();
		this.fileType = filetype;
	}
	
	public void setScoreModeContentListener(GetScoreModeContentListener listener){
		this.listener = listener;
	}
	
	public void flushLearnedButtonContent(){
		String result = "";
		// Progress is a percentage: with a StudyRate of 80, a schedule of 85 takes this branch and
		// 100 falls to the next one.
		if(helper.getStudySchedule()>=GlobaPointSystemConfig.getInstance().StudyRate && helper.getStudySchedule()<100F){
			String type = "";
			// UNKNOW, or any type without a case, leaves the noun empty.
			switch (fileType) {
			case PDF:
				type+="文档";
				break;
			case VIDEO:
				type+="视频";
				break;
			case ARTICLE:
				type+="文章";
				break;
			}
			result = "已学完此"+type;
		}else if(helper.getStudySchedule()>=100F){
			if(isplan){
				result = "立即评论";
			}else{
				if(GlobaPointSystemConfig.getInstance().GetCreditMode == 0){
					result = "立即评论";
				}else{
                	// Once the obtained score reaches the standard score, an empty text is sent,
                	// as below StudyRate.
                	if(helper.getActualObtainedScore() >= helper.getStandardStudyScore()){
                		result = "";
                	}else{
                		result = "立即评论获学分";
                	}
				}
			}
		}
		// Without a listener, the computed text is dropped.
		if(listener!=null){
			listener.flushGetScoreModeContent(result);
		}
	}

	public interface GetScoreModeContentListener{
		public void flushGetScoreModeContent(String content);
	}
	
}
