/*
 * Counts down the remaining study time for one knowledge item and counts up the seconds studied,
 * one tick per second on the main-thread Handler. Both values are reported to at most one
 * registered listener. start() schedules the first tick unless the helper's study schedule is
 * already at 100. pause() and stop() cancel the pending tick and store a second count in the
 * StudyHourDao under the knowledge id. stop() also submits the studied seconds, or stores them
 * locally when the network is unavailable. When a submit reports UPDATESTUDYTRACK_SUCCESS back
 * through the same Handler, the locally saved seconds are deleted.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dradador.common.NetModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.module.App;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.UpdateStudyTrackRequest;
import com.dradador.module.play.studyprocess.dao.StudyHourDao;
import com.dradador.module.play.studyprocess.daoimpl.StudyHourDaoImpl;
import com.dradador.module.play.studyprocess.pointsystem.request.DocumentKngSubmitScheduleRequest;

/**
 * 控制剩余学时刷新和到整问题
 * 
 */
public class RemainStudyHourController implements Controller {

    public interface RemainStudyHourListener {
        public void updateRemainStudyHourText(long remainSeconds);
        public void updateProgressAndScore();
    }
    
    /**
     * Message code for one countdown tick. It shares a switch with
     * UpdateStudyTrackRequest.UPDATESTUDYTRACK_SUCCESS, so the two values must stay distinct or
     * the switch will not compile.
     */
    private static final int COUNTDOWN_WHAT = 1;
    
    private StudyHourDao studyHourDao = null;
    private RemainStudyHourListener listener = null;
    private PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
    private String knowledgeid;
    private String viewUrl;
    /**
     * Seconds ticked since construction or since the last stop(), which resets it to 0.
     */
    private long studyHours = 0;
    /**
     * Remaining time in seconds, converted from the helper's value in the constructor. Each tick
     * lowers it by one, and it never drops below 0 here.
     */
    private long surplusStudyHours = 0; // 初始值是秒级的
    private PointSystemStudyTrackHelper.FileType fileType = PointSystemStudyTrackHelper.FileType.UNKNOW;
    private NetModule netModule;
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        // Each tick moves one second from surplusStudyHours to studyHours and pushes the new
        // remaining value to the listener. Every 60th studied second (60, 120, ...) it also asks
        // for a progress and score refresh.
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case  COUNTDOWN_WHAT:
                if(surplusStudyHours > 0) {
                    studyHours ++;
                    surplusStudyHours --;
                    if(listener != null)
                        listener.updateRemainStudyHourText(surplusStudyHours);
                    if(listener != null && studyHours % 60 == 0)
                        listener.updateProgressAndScore();
                    // Any pending tick is removed before the next one is queued, so exactly one
                    // tick is pending and the clock cannot run at double speed.
                    handler.removeMessages(COUNTDOWN_WHAT);
                    handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
                }
                else {
                    // 剩余学时为0 不需要再去计算剩下的秒了
                    if(listener != null)
                        listener.updateRemainStudyHourText(0);
                }
                break;
            // 删除本地保存的学时
            case UpdateStudyTrackRequest.UPDATESTUDYTRACK_SUCCESS:
                // The server accepted the submitted seconds, so the copy kept locally for this
                // knowledge item is dropped.
                studyHourDao.deleteStudyHourwithKnowledgeid(knowledgeid);
                break;
            }
        }
    };

    public RemainStudyHourController(Context context, String knowledgeid, String viewUrl, PointSystemStudyTrackHelper.FileType fileType) {
        this.knowledgeid = knowledgeid;
        this.viewUrl = viewUrl;
        this.fileType = fileType;
        this.studyHourDao = new StudyHourDaoImpl(App.getContext());
        this.netModule = App.getNetModule();
        // The helper's surplus value is multiplied by 60 to give seconds, for example 5 becomes
        // 300.
        surplusStudyHours = helper.getSurplusStudyHours() * 60;
    }

    @Override
    public void start() {
        // 进度完成，不需要启动定时器
        if(helper.getStudySchedule() >= 100.0f){
            // Shows 0 remaining and leaves no tick pending when progress is complete.
            if(listener != null)
                listener.updateRemainStudyHourText(0);
            handler.removeMessages(COUNTDOWN_WHAT);
        } else {
            // Clearing first means that repeated start() calls, for example start after start
            // without a pause, still leave only one pending tick.
            handler.removeMessages(COUNTDOWN_WHAT);
            handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
        }
    }

    @Override
    public void pause() {
        // 停止计时，数据库持久化当前学时，
        long localSeconds = getLocalSeconds();
        // Saves studyHours minus the seconds already stored. For example, 90 ticked with 30 stored
        // saves "60".
        studyHourDao.save(knowledgeid, studyHours - localSeconds + "");
        handler.removeMessages(COUNTDOWN_WHAT);
    }
    
    @Override
    public void stop() {
        // 停止计时，数据库持久化当前学时，  
    	    long localSeconds = getLocalSeconds();
    	    // Same difference as pause() but taken as an absolute value. For example, 20 ticked
    	    // with 50 stored saves "30".
    	    studyHourDao.save(knowledgeid, Math.abs(studyHours - localSeconds) + "");
        // The full session count is submitted before the reset, and the reset makes the next
        // session count from 0.
        sendRequest(studyHours + "");
        studyHours = 0;	// 退出释放资源
        handler.removeMessages(COUNTDOWN_WHAT);
    }
    
    /**
     * Reads the stored seconds for this knowledge item. A null or empty value gives 0, and an
     * unparsable value is logged and also gives 0.
     */
    private long getLocalSeconds() {
        String studyhour = studyHourDao.getStudyHourwithKnowledgeid(knowledgeid);
        long localSeconds = 0;
        if(!TextUtils.isEmpty(studyhour)) {
            try{
            	localSeconds = Long.parseLong(studyhour);
            } catch(Exception e) {
                Log.e("StudyTrack", "本地时间解析出错");
            }
        }
        return localSeconds;
    }
    
    /**
     * Does nothing for 0 or negative seconds. Offline, the seconds are saved locally, overwriting
     * what stop() just stored. Online, an UNKNOW file type sends nothing.
     */
    private void sendRequest(String hour) {
        int actrulHour = Integer.parseInt(hour);
        if(actrulHour > 0) {
            if(!netModule.isAvailable()) { // 持久化
                studyHourDao.save(knowledgeid, hour);
            } else {  // 发送请求
            		if(fileType != PointSystemStudyTrackHelper.FileType.UNKNOW) {
                    // For non-PDF types, the handler is passed in so that a success reply reaches
                    // the delete case above.
                    if(fileType != PointSystemStudyTrackHelper.FileType.PDF) {
                        Log.e("StudyTrack", "提交进度    " + hour + "秒");
                        UpdateStudyTrackRequest updateStudyTrackRequest = new UpdateStudyTrackRequest(knowledgeid, viewUrl,
                        		hour , handler);
                        updateStudyTrackRequest.start();
                    } else { // 需要两个请求，更新学习进度和保存0
                        Log.e("StudyTrack", "提交进度    " + hour + "秒\n " + "最大页数：" + helper.getLastMaxIndex());
                        // The first PDF request carries the seconds with a read-page count of 0.
                        DocumentKngSubmitScheduleRequest documentKngSubmitScheduleRequest = new DocumentKngSubmitScheduleRequest(knowledgeid,
                                viewUrl, helper.getPageCount(), 0, hour, handler);
                        documentKngSubmitScheduleRequest.start();
                        // The second PDF request carries the helper's last maximum page index with
                        // "0" seconds.
                        DocumentKngSubmitScheduleRequest documentKngSubmitScheduleRequest2 = new DocumentKngSubmitScheduleRequest(knowledgeid,
                                viewUrl, helper.getPageCount(), helper.getLastMaxIndex(), "0", handler);
                        documentKngSubmitScheduleRequest2.start();
                    }
            		}
            }
        }
    }
    
    /**
     * Formats the remaining seconds through TimeUtils for display.
     */
    public String getRemainStudyHour() {
        return TimeUtils.remainStudyHour(surplusStudyHours);
    }

    public void addRemainStudyHourListener(RemainStudyHourListener l) {
        // Only the first listener is kept. Later calls are ignored until
        // removeRemainStudyHourListener() clears it.
        if(listener == null)
            listener = l;
    }
    
    public void removeRemainStudyHourListener() {
        listener = null;
    }
}
