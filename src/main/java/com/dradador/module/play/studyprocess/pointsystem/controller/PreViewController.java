/*
 * Runs a once-a-second preview countdown before study tracking begins. start posts the first tick
 * unless the plan is out of date, in which case it only shows an expiry notice. Each tick lowers
 * preViewTime and sends the listener a message naming the file type and the seconds left. At zero
 * the listener gets an empty text and preViewCompleted. pause and stop only cancel the next tick,
 * so the remaining time is kept and a later start resumes from it.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;

public class PreViewController implements Controller{
	
	private static final int COUNTDOWN_WHAT = 0X001;
	
	private int preViewTime = 0;
	
	private FileType fileType = FileType.UNKNOW;
	
	private PreViewTimeListener listener = null;
	
	public PreViewController(Context context,int preViewTime,FileType fileType){
		this.preViewTime = preViewTime;
		this.fileType = fileType;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler preViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_WHAT:
				// Example: starting at 3, ticks show 2, 1 and 0 seconds, and the fourth tick
				// completes the preview. A starting value of 0 or less completes on the first
				// tick.
				if(preViewTime > 0){
					preViewTime--;
					if(listener != null){
						listener.updatePreViewText(getPreViewSeconds());
					}
					preViewHandler.removeMessages(COUNTDOWN_WHAT);
					preViewHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
				}else if(preViewTime <= 0){
					if(listener != null){
						listener.updatePreViewText("");
						listener.preViewCompleted();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Only the first listener is kept; another is ignored until removePreViewTimeListener clears
	 * it.
	 */
	public void addPreViewTimeListener(PreViewTimeListener timeListener){
		if(listener == null){
			listener = timeListener;
		}
	}
	
	public void removePreViewTimeListener(){
		listener = null;
	}
	
	@Override
	public void start() {
		preViewHandler.removeMessages(COUNTDOWN_WHAT);//开始预览
		PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
		// An expired plan gets only the notice, so the countdown never runs and preViewCompleted
		// is not called.
		if(helper.isPlanOutofDate()){
			if(listener!=null){
				listener.updatePreViewText("进度：0%     ，您所学计划已经过期!");
			}
		}else{
			preViewHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
		}
	}

	@Override
	public void pause() {
		preViewHandler.removeMessages(COUNTDOWN_WHAT);//结束预览
	}
	
	@Override
	public void stop() {
		preViewHandler.removeMessages(COUNTDOWN_WHAT);//结束预览
	}

	public String getPreViewSeconds(){
		String filetype = "";
		// UNKNOW leaves the file-type word empty in the message.
		switch (this.fileType) {
		case PDF:
			filetype = "文档";
			break;
		case VIDEO:
			filetype = "视频";
			break;
		case ARTICLE:
			filetype = "文章";
			break;
		}
		return "您正预览此"+filetype+"，"+preViewTime+"秒后将开始记录您的学习进度，在此之前退出将不会产生学习记录";
	}
	
	public interface PreViewTimeListener{
		public void updatePreViewText(String time);//更新预览剩余时间
		public void preViewCompleted();//预览完成
	}
	
}
