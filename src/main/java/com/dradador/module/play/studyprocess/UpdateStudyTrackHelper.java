package com.dradador.module.play.studyprocess;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.NetModule;
import com.dradador.module.App;
import com.dradador.module.play.studyprocess.dao.StudyHourDao;
import com.dradador.module.play.studyprocess.daoimpl.StudyHourDaoImpl;

/**
 * Singleton that counts study seconds for one knowledge item at a time and reports them, keeping
 * unsent seconds in the local study-hour table.
 */
public class UpdateStudyTrackHelper {
	
	private static final int TIMERWHAT = 0X0036;
	
	private String knowledgeID,viewUrl;
	
	private static UpdateStudyTrackHelper instance = null;
	
	private StudyHourDao studyHourDao = null;
	
	private NetModule netModule = App.getNetModule();
	
	private UpdateStudyTrackHelper(){
		
	}
	
	public static UpdateStudyTrackHelper getUpdateStudyTrackHelper(){
		synchronized (UpdateStudyTrackHelper.class){
			if(instance == null){
				instance = new UpdateStudyTrackHelper();
			}
		}
		return instance;
	}
	
	/**
	 * Any seconds stored from earlier sessions are sent first, then the one-second tick starts
	 * counting the new session from zero.
	 */
	private void updateStudyTrack(String knowledgeID,String viewUrl){
		if(studyHourDao == null){
			studyHourDao = new StudyHourDaoImpl(App.getContext());
		}
		this.knowledgeID = knowledgeID;
		this.viewUrl = viewUrl;
		String seconds = studyHourDao.getStudyHourwithKnowledgeid(knowledgeID);
		if(!TextUtils.isEmpty(seconds)){
			sendRequest(seconds);
		}
		// Calling this again without stopUpdate queues a second tick chain, so seconds would count
		// twice as fast.
		timer.sendEmptyMessageDelayed(TIMERWHAT, 1000);
	}
	
	/**
	 * The seconds sent are already in the item's row, so offline they simply stay there.
	 */
	private void sendRequest(String seconds){
		if(netModule.isAvailable()){
			UpdateStudyTrackRequest request = new  UpdateStudyTrackRequest(knowledgeID, viewUrl, seconds, handler);
			request.start();
		}
	}
	
	private long studyseconds = 0L;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure the reported seconds are still in their item's row, to be sent again.
			case UpdateStudyTrackRequest.UPDATESTUDYTRACK_FAILED:
				break;
			// The reported item's row goes, which need not be the item counting now.
			case UpdateStudyTrackRequest.UPDATESTUDYTRACK_SUCCESS:
				studyHourDao.deleteStudyHourwithKnowledgeid((String) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * The count is added to the seconds kept locally (by pauseUpdate or a failed report) and the
	 * whole row is sent; only a success reply deletes it.
	 */
	public void stopUpdate(){
		if(studyHourDao != null){
			studyHourDao.save(knowledgeID, studyseconds+"");
			sendRequest(studyHourDao.getStudyHourwithKnowledgeid(knowledgeID));
		}
		timer.removeMessages(TIMERWHAT);
		studyseconds = 0L;
	}
	
	/**
	 * Saving before resetting means paused seconds are added to the stored total and sent with the
	 * next report; the tick stops until resumeUpdate.
	 */
	public void pauseUpdate(){
		studyHourDao.save(knowledgeID, studyseconds+"");
		timer.removeMessages(TIMERWHAT);
		studyseconds = 0L;
	}
	
	/**
	 * Starts the tick again after pauseUpdate, keeping a single tick chain.
	 */
	public void resumeUpdate(){
		timer.removeMessages(TIMERWHAT);
		timer.sendEmptyMessageDelayed(TIMERWHAT, 1000);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler timer = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			studyseconds++;
			timer.sendEmptyMessageDelayed(TIMERWHAT, 1000);
		}
	};
	
	public void beginUpdate(String knowledgeid, String viewUrl) {
		updateStudyTrack(knowledgeid, viewUrl);
	}
	
}
