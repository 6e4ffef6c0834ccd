/*
 * Estimates progress for display by adding a local share to the helper's stored schedule, and
 * refreshes the comment button each time it does so.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import com.dradador.common.util.MathsUtils;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;

public class LocalProgressController {
	
	private int totalStudyHour;
	
	private CommentLearnedController commentLearnedController = null;
	
	private PointSystemStudyTrackHelper helper = null;
	
	private int localStudyhour = 1;
	
	public LocalProgressController(){
		this.helper = PointSystemStudyTrackHelper.getHelper();
		
	}
	
	public void setCommentLearnedController(CommentLearnedController c){
		commentLearnedController = c;
	}
	
	public float caluProgress(){
		float studySchedule;
		// An expired plan shows the stored schedule unchanged, with no local share added.
		if(helper.isPlanOutofDate()){
			if(commentLearnedController != null){
				commentLearnedController.flushLearnedButtonContent();
			}
			studySchedule = helper.getStudySchedule();
		}else{
			totalStudyHour = helper.getStandardStudyHours();
			// localStudyhour stays 1, so one unit of the standard hours is added as a percent: 40
			// stored with 20 standard hours gives 40 + 100/20 = 45.
			float pro = helper.getStudySchedule()+localStudyhour * 100F / totalStudyHour;
			// The sum is passed through MathsUtils.subZeroAndDot as text and parsed back to a
			// float.
			studySchedule = Float.parseFloat(MathsUtils.subZeroAndDot(pro));
			if(commentLearnedController != null){
				commentLearnedController.flushLearnedButtonContent();
			}
		}
		return studySchedule;
	}
	
}
