/*
 * Runs one shared study-tracking session for a PDF, video or article, choosing between credit
 * tracking and a plain time count kept by UpdateStudyTrackHelper. When the network is up and
 * credits are enabled, start sends the plan, basic-info and, for PDFs, page-info requests. Replies
 * reach the handler, and PointSystemAvailable goes on only once the plan reply (success or
 * failure) and the basic info are both in. It then shows the expiry text, raises the anti-cheat
 * prompt, or starts the 30-second preview or the credit controllers, whose callbacks become text
 * for the one registered listener. stop resets the session so the next start sends the requests
 * again.
 */
package com.dradador.module.play.studyprocess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.NetModule;
import com.dradador.common.util.MathsUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.module.App;
import com.dradador.module.play.studyprocess.pointsystem.PDFPageChangeListener;
import com.dradador.module.play.studyprocess.pointsystem.controller.CommentLearnedController;
import com.dradador.module.play.studyprocess.pointsystem.controller.LeaveTrackController;
import com.dradador.module.play.studyprocess.pointsystem.controller.LocalProgressController;
import com.dradador.module.play.studyprocess.pointsystem.controller.PreViewController;
import com.dradador.module.play.studyprocess.pointsystem.controller.RemainStudyHourController;
import com.dradador.module.play.studyprocess.pointsystem.controller.ScoreController;
import com.dradador.module.play.studyprocess.pointsystem.request.GetDocumentKngInfoRequest;
import com.dradador.module.play.studyprocess.pointsystem.request.GetKnowledgeBaseInfoRequest;
import com.dradador.module.play.studyprocess.pointsystem.request.GetPlanScoreModeRequest;
import com.dradador.module.play.video.InterceptorTouchEventActivity;

/**
 * 学分学习跟踪控制器：单例模式
 */
public class PointSystemStudyTrackHelper implements PreViewController.PreViewTimeListener,
		RemainStudyHourController.RemainStudyHourListener, CommentLearnedController.GetScoreModeContentListener,
		LeaveTrackController.LeaveTipListener, InterceptorTouchEventActivity.MonitorTouchListener, PDFPageChangeListener {
	// 状态
	public static final int State_Idle = 99;
	/**
	 * start treats Start, Doing and Pause as a session already running and calls resume instead of
	 * beginning again.
	 */
	public static final int State_Start = 100;
	public static final int State_Doing = 101;
	public static final int State_Pause = 102;
	public static final int State_Stop = 103;
	/**
	 * Set when anti-cheat tracking is on and this item is not the current study; start accepts it,
	 * like Idle and Stop, as a state to begin from, and then reuses the cached basic and plan
	 * info.
	 */
	public static final int State_ChangeinPlan = 104;
	// 是否为计划课程
	private boolean isplan = false;
	// 是否已过期的计划学习
	private boolean OutOfDatePlan = false;
	// 是否已得到计划信息请求的结果
	private boolean requestInsidePlan = false;
	// 计划的获取学分方式
	private int planScoreMode = 0;
	// 预览时间
	private static final int COUNTDOWNSECONDS = 30;
	// 标志：标记用户暂停播放
	public static boolean pauseFromUser = false;
	// 成员变量
	private static PointSystemStudyTrackHelper instance = null;
	/**
	 * The single UI listener; stop and removePointSystemProgressListener clear it, so a screen
	 * must register again before a new session's callbacks reach it.
	 */
	private PointSystemProgressListener listener;
	private Context context;
	/**
	 * Taken when the singleton is built; start asks it whether the network is up before sending
	 * any request.
	 */
	private NetModule netModule = App.getNetModule();
	// 剩余学时计时
	private RemainStudyHourController remainStudyHourController = null;
	// 评论/已学内容控制
	private CommentLearnedController commentLearnedController = null;
	// 本地进度
	private LocalProgressController progressController = null;
	/**
	 * Built with the plan flag and score mode when credit tracking first starts; supplies the
	 * score text shown on each progress update.
	 */
	private ScoreController scoreController = null;
	// 离开播放界面的止损
	private LeaveTrackController leavetrackController = null;
	// 预览计时
	private PreViewController preViewController = null;
	// PDF
	private PDFindexInfo indexInfo = null;

	/**
	 * 跟踪学习状态
	 */
	private int currentState = State_Idle;
	// 文件的类型
	private FileType fileType = FileType.UNKNOW;
	// 文件的知识id
	private String knowledgeID;
	/**
	 * Sent with every request and handed to the plain time count as the record URL.
	 */
	private String viewUrl;
	
	/**
	 * Plan reply; null until GETPLANSCOREMODE_SUCCESS arrives and again after stop.
	 */
	private PlanScoreInfo planScoreInfo = null;
	/**
	 * Basic credit info; its presence is one of the two conditions PointSystemAvailable waits for,
	 * and notifyAllData clears it to force a fresh fetch.
	 */
	private BasicPointInfo basicPointInfo = null;
	
	// 是否启用学分模式
	private boolean enableScoreMode = false;
	
	public PointSystemProgressListener getListener() {
		return listener;
	}

	public boolean Isplan() {
		return isplan;
	}

	/**
	 * True only for a plan item whose plan reply had IsExpried equal to 1.
	 */
	public boolean isPlanOutofDate() {
		return isplan && OutOfDatePlan;
	}

	public int getPlanScoreMode() {
		return planScoreMode;
	}

	/**
	 * Returns 0, not the -1 default of PDFindexInfo, while no page info has arrived.
	 */
	public int getLastMaxIndex() {
		return indexInfo != null ? indexInfo.lastMaxIndex : 0;
	}

	public int getPageCount() {
		return indexInfo != null ? indexInfo.pageCount : 0;
	}

	/**
	 * The setters on basicPointInfo do nothing before the basic info reply or after stop, and the
	 * getters return 0 or false then.
	 */
	public void setStudySchedule(float StudySchedule){
		if(basicPointInfo!=null){
			basicPointInfo.StudySchedule = StudySchedule;
		}
	}
	
	public void setSurplusStudyHours(int SurplusStudyHours) {
		if(basicPointInfo!=null){
			basicPointInfo.SurplusStudyHours = SurplusStudyHours;
		}
	}
	
	public float getStudySchedule() {
		return basicPointInfo!=null ? basicPointInfo.StudySchedule : 0;
	}
	
	public double getStandardStudyScore() {
		return basicPointInfo!=null ? basicPointInfo.StandardStudyScore : 0;
	}
	
	public double getActualObtainedScore() {
		return basicPointInfo!=null ? basicPointInfo.ActualObtainedScore : 0;
	}
	
	public int getStandardStudyHours() {
		return basicPointInfo!=null ? basicPointInfo.StandardStudyHours : 0;
	}

	public int getSurplusStudyHours() {
		return basicPointInfo!=null ? basicPointInfo.SurplusStudyHours : 0;
	}

	public void setActualObtainedScore(double ActualObtainedScore){
		if(basicPointInfo!=null){
			basicPointInfo.ActualObtainedScore = ActualObtainedScore;
		}
	}
	
	public void setTrackPreventCheat(int TrackPreventCheat){
		if(basicPointInfo!=null){
			basicPointInfo.TrackPreventCheat = TrackPreventCheat;
		}
	}
	
	/**
	 * Anti-cheat counts as on only when the server value is exactly 1.
	 */
	public boolean IsTrackPreventCheat(){
		return basicPointInfo!=null ? (basicPointInfo.TrackPreventCheat == 1 ? true : false) : false;
	}
	
	public void setCurrentStudy(int CurrentStudy){
		if(basicPointInfo!=null){
			basicPointInfo.IsStudy = CurrentStudy;
		}
	}
	
	/**
	 * Checked with IsTrackPreventCheat in PointSystemAvailable; setting it to 1 and calling start
	 * again from State_ChangeinPlan lets the cached info pass the anti-cheat check.
	 */
	public boolean IsCurrentStudy(){
		return basicPointInfo!=null ? (basicPointInfo.IsStudy == 1 ? true : false) : false;
	}
	
	public boolean IsCommented(){
		return planScoreInfo!=null ? planScoreInfo.IsCommented : false;
	}
	
	// 私有的构造函数
	private PointSystemStudyTrackHelper() {
		
	}

	/**
	 * 外界获取学分学习跟踪控制器的实例
	 * 
	 * @return 学分学习跟踪控制器的实例
	 */
	public static PointSystemStudyTrackHelper getHelper() {
		// Locking on the class stops two threads from each building an instance; the handler field
		// is created with it, so the first caller's thread supplies the Looper that receives all
		// request replies.
		synchronized(PointSystemStudyTrackHelper.class){
			if (instance == null) {
				instance = new PointSystemStudyTrackHelper();
			}
		}
		return instance;
	}

	/**
	 * Does nothing while pauseFromUser is set. A start from Idle, Stop or ChangeinPlan stores the
	 * item and picks a tracking path; from any other state it only resumes.
	 */
	public void start(Context context, String knowledgeID, String viewUrl, FileType filetype) {
		if (pauseFromUser == false) {
			if (currentState == State_Idle || currentState == State_Stop || currentState == State_ChangeinPlan) {
				currentState = State_Start;
				this.context = context;
				fileType = filetype;
				this.knowledgeID = knowledgeID;
				this.viewUrl = viewUrl;
				//通过配置查询是否启用学分模式
				enableScoreMode = GlobaPointSystemConfig.getInstance().IsEnabledCredit;
				// Offline, credit tracking is skipped and the plain time count starts at once.
				if (!netModule.isAvailable()) {
					startDefaultTrackProgress(knowledgeID, viewUrl);
				} else {
					if (!GlobaPointSystemConfig.getInstance().IsEnabledCredit) {
						startDefaultTrackProgress(knowledgeID, viewUrl);
					} else {
						// Only these three types can use credits; UNKNOW falls back to the plain
						// time count.
						if (fileType == FileType.PDF || fileType == FileType.VIDEO || fileType == FileType.ARTICLE) {
							// 先发计划信息的请求
							sendConfigbyViewUrl();
							// 发送获取基本信息的请求：主要是学分总额和学习进度
							sendBasicInfoRequest();
							// 发送PDF的文档信息：总页数，学习到的记录页数
							if (fileType == FileType.PDF) {
								// Its reply only fills indexInfo and is not part of the wait in
								// PointSystemAvailable, so tracking can start before the page
								// numbers are known.
								sendPDFinfo();
							}
						} else {
							// 直接走默认的单机刷进度的记录
							startDefaultTrackProgress(knowledgeID, viewUrl);
						}
					}
				}
			} else {
				resume();
			}
		}
	}

	/**
	 * In credit mode the timers are paused and the state set to Pause, so a later start routes to
	 * resume; otherwise the plain time count is paused.
	 */
	public void pause() {
		if(enableScoreMode){
			if (remainStudyHourController != null) {
				remainStudyHourController.pause();
			}
			if (leavetrackController != null) {
				leavetrackController.pause();
			}
			if(preViewController != null){
				preViewController.pause();
			}
			currentState = State_Pause;
		}else{
			UpdateStudyTrackHelper.getUpdateStudyTrackHelper().pauseUpdate();
		}
	}

	public void resume() {
		// Resumes whichever timer exists: the remaining-hours timer once tracking began, otherwise
		// the preview; the leave timer restarts either way.
		if(enableScoreMode){
			if (remainStudyHourController != null) {
				remainStudyHourController.start();
			} else if (preViewController != null) {
				// Still in the preview, which pause stopped.
				preViewController.start();
			}
			if (leavetrackController != null) {
				leavetrackController.start();
			}
			currentState = State_Doing;
		}else{
			// In default mode the count starts again after the pause.
			UpdateStudyTrackHelper.getUpdateStudyTrackHelper().resumeUpdate();
		}
	}

	// 结束本次记录活动
	public void stop() {
		// Every session flag is reset here, pauseFromUser included, so the next start sends the
		// plan and basic requests again.
		currentState = State_Stop;
		this.listener = null;
		pauseFromUser = false;
		isplan = false;
		OutOfDatePlan = false;
		planScoreMode = 0;
		requestInsidePlan = false;
		if(basicPointInfo!=null){
			basicPointInfo.clear();
			basicPointInfo = null;
		}
		if(planScoreInfo!=null){
			planScoreInfo.clear();
			planScoreInfo = null;
		}
		// enableScoreMode still holds this session's value, deciding whether the credit
		// controllers or the plain time count are stopped.
		if(enableScoreMode){
			if(preViewController!=null){
				preViewController.stop();
			}
			preViewController = null;
			// The page info and the tracking controllers are released only when the
			// remaining-hours timer had been created, that is once tracking passed the preview.
			if (remainStudyHourController != null) {
				remainStudyHourController.stop();
				remainStudyHourController = null;
				
				if(indexInfo!=null){
					indexInfo = null;
				}
				
				if (leavetrackController != null) {
					leavetrackController.stop();
					leavetrackController = null;
				}
				
				this.scoreController = null;
				this.progressController = null;
			}
		}else{
			UpdateStudyTrackHelper.getUpdateStudyTrackHelper().stopUpdate();
		}
	}
	
	/**
	 * Replies from the three requests are delivered here on the thread that first called
	 * getHelper, so the fields they set change one message at a time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 计划信息请求成功
			case GetPlanScoreModeRequest.GETPLANSCOREMODE_SUCCESS:
				// Only the first plan reply counts; later ones are ignored until stop clears
				// requestInsidePlan.
				if (!requestInsidePlan) {
					requestInsidePlan = true;
					planScoreInfo = (PlanScoreInfo) msg.obj;
					isplan = planScoreInfo.IsPlanKnowledge;
					planScoreMode = planScoreInfo.GetScoreMode;
					// An expired plan asks the listener for the anti-cheat prompt with false;
					// PointSystemAvailable then shows the expiry text instead of tracking.
					if (planScoreInfo.IsExpried == 1) {
						OutOfDatePlan = true;
						if (listener != null) {
							listener.antiCheat(false);
						}
					} else {
						OutOfDatePlan = false;
					}
					
					PointSystemAvailable();
				}
				break;
				
			// 计划信息请求失败
			case GetPlanScoreModeRequest.GETPLANSCOREMODE_FAILED:
				// A failed plan request still marks the plan as answered, leaving isplan false and
				// mode 0, so the item is treated as a non-plan study.
				if (!requestInsidePlan) {
					requestInsidePlan = true;
					PointSystemAvailable();
				}
				break;
			
			// 基础学分信息
			case GetKnowledgeBaseInfoRequest.GETBASICINFO_SUCCESS:
				// The first reply wins until stop or notifyAllData clears basicPointInfo.
				if(basicPointInfo == null){
					basicPointInfo = (BasicPointInfo) msg.obj;
					PointSystemAvailable();
				}
				break;
				
			// 回退到默认的刷时间模式
			case GetKnowledgeBaseInfoRequest.GETBASICINFO_FAILED:
				// Without basic info no credit can be shown, so the plain time count takes over
				// whatever the plan reply is.
				startDefaultTrackProgress(knowledgeID, viewUrl);
				break;
			
			// PDF文档信息
			case GetDocumentKngInfoRequest.GETDOCUMENTINFOSUCCESS:
				// No wait or state change follows; the progress and remaining-page texts use it
				// from the next timer callback or page change.
				indexInfo = (PDFindexInfo) msg.obj;
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * 学分是否可用（不考虑防止刷分条件）
	 */
	private void PointSystemAvailable() {
		// Both replies must be present; whichever arrives second runs the rest, and the earlier
		// call returns here doing nothing.
		if(basicPointInfo!=null && requestInsidePlan){
			currentState = State_Doing;
			//学分可用
			this.enableScoreMode = true;
			// Expired plans get only the message; no timer or controller is started.
			if (isPlanOutofDate()) {
				if(listener != null){
					listener.updateLocalRemainStudyHour("您所学的计划已经过期！");
				}
			} else {
				// With anti-cheat on and this item not the current study, the session parks in
				// State_ChangeinPlan until start is called again.
				if(IsTrackPreventCheat() && !IsCurrentStudy()){
					if (listener != null) {
						listener.antiCheat(true);
					}
					currentState = State_ChangeinPlan;
				}else{
					if (listener != null) {
						listener.openPointSystem(enableScoreMode);
					}
				
					// flush comment mode
					if (commentLearnedController != null) {
						commentLearnedController.flushLearnedButtonContent();
					}
					
					// start leave mode
					if (leavetrackController != null) {
						leavetrackController.start();
					}

					// For a plan, mode 0 uses the plain time count and modes 1 to 4 use credits;
					// any other mode starts nothing. In credit mode a StudySchedule of 0 or less
					// first runs the preview, while any higher value goes straight to tracking.
					if (isplan) {
						switch (planScoreMode) {
						case 0:
							// 回退到刷时间模式
							startDefaultTrackProgress(knowledgeID, viewUrl);
							break;
	
						case 1:
						case 2:
						case 3:
						case 4:
							/*
							 * 对计划中获取学分方式1～4模式根据进度进行预览操作
							 */
							if(basicPointInfo.StudySchedule<=0){
								startPreView();
							}else{
								startPointSystemTrackProgress();
							}
							break;
						}
					} else {
						/*
						 * 对非计划学习根据进度进行预览操作
						 */
						if(basicPointInfo.StudySchedule<=0){
							startPreView();
						}else{
							startPointSystemTrackProgress();
						}
					}
				}
			}
		}
	}

	/**
	 * 使用默认的刷时间模式
	 * 
	 * @param knowledgeID
	 *            课程ID
	 * @param ViewRecordUrl
	 *            提交请求的url
	 */
	private void startDefaultTrackProgress(String knowledgeID, String ViewRecordUrl) {
		// Marks the session as non-credit so later pause, resume and stop go to
		// UpdateStudyTrackHelper, and tells the listener credits are off.
		enableScoreMode = false;
		if(listener != null){
			listener.openPointSystem(enableScoreMode);
		}
		UpdateStudyTrackHelper.getUpdateStudyTrackHelper().beginUpdate(knowledgeID, ViewRecordUrl);
	}

	/**
	 * 预览模式和记录模式切换时，考虑预览操作的控制
	 */
	private void startPreView() {
		// A preview that was paused or already run is restarted on the same controller rather than
		// built twice.
		if (preViewController != null) {
			// 重新预览
			preViewController.start();
		} else {
			// The controller is given COUNTDOWNSECONDS (30) and reports back through
			// updatePreViewText and preViewCompleted.
			preViewController = new PreViewController(context, COUNTDOWNSECONDS, fileType);
			preViewController.addPreViewTimeListener(this);
			preViewController.start();
		}
	}

	/**
	 * 开始学分学习的跟踪
	 */
	private synchronized void startPointSystemTrackProgress() {
		// Reuse path, reached when PointSystemAvailable runs again, for example after
		// notifyAllData; the existing controllers restart and the score text is rebuilt from the
		// new basic info.
		if (remainStudyHourController != null) {
			remainStudyHourController.start();

			// flush comment mode
			if (commentLearnedController != null) {
				commentLearnedController.flushLearnedButtonContent();
			}
			
			// flush leave mode
			if (leavetrackController != null) {
				leavetrackController.start();
			}
			
			//flush score controller
			if(scoreController!=null){
				initObtainScore();
			}
		} else {
			// The first run builds all controllers together; progressController reads from
			// commentLearnedController, and the remaining-hours listener is added just before the
			// timer starts, once every controller exists.
			remainStudyHourController = new RemainStudyHourController(context, knowledgeID, viewUrl, fileType);

			commentLearnedController = new CommentLearnedController(isplan, fileType);
			commentLearnedController.setScoreModeContentListener(this);
			commentLearnedController.flushLearnedButtonContent();

			progressController = new LocalProgressController();
			progressController.setCommentLearnedController(commentLearnedController);

			scoreController = new ScoreController(isplan, planScoreMode);
			initObtainScore();
			
			leavetrackController = new LeaveTrackController(context);
			leavetrackController.setListener(this);
			leavetrackController.start();
			
			// 添加到时间监听的队列中
			remainStudyHourController.addRemainStudyHourListener(this);

			// 开始计时
			remainStudyHourController.start();
		}
	}

	/**
	 * Needs basicPointInfo; both callers reach it only after the basic info reply. Example: 1.5
	 * obtained of 2.0 gives 已获, the formatted 1.5, then 个学分(总2.0个学分); with nothing obtained only
	 * 总2.0个学分 is shown. The total is appended as a raw double, so it prints as 2.0.
	 */
	private void initObtainScore(){
		if(listener!=null && scoreController!=null){
			String res = "";
			if(basicPointInfo.ActualObtainedScore > 0){
				res += "已获"+ MathsUtils.subZeroAndDot((float)basicPointInfo.ActualObtainedScore) + "个学分";
			}
			if(!TextUtils.isEmpty(res)){
				res += "(" + "总"+ basicPointInfo.StandardStudyScore +"个学分" + ")";
			}else{
				res += "总"+ basicPointInfo.StandardStudyScore +"个学分";
			}
			listener.updateLocalScore(res);
		}
	}
	
	/**
	 * With basic info already cached (a start from State_ChangeinPlan), no request is sent and the
	 * check runs again at once on the cached data.
	 */
	private void sendBasicInfoRequest(){
		if(basicPointInfo == null){
			GetKnowledgeBaseInfoRequest baseInfoRequest = new GetKnowledgeBaseInfoRequest(knowledgeID, viewUrl, handler);
			baseInfoRequest.start();
		}else{
			if(listener != null){
				listener.openPointSystem(GlobaPointSystemConfig.getInstance().IsEnabledCredit);
			}
			PointSystemAvailable();
		}
	}
	
	/**
	 * 发送计划信息的请求
	 */
	private void sendConfigbyViewUrl() {
		// Skipped once a plan reply has been recorded, so a restart from State_ChangeinPlan keeps
		// the earlier plan result.
		if (!requestInsidePlan) { 
			GetPlanScoreModeRequest planScoreModeRequest = new GetPlanScoreModeRequest(viewUrl, handler);
			planScoreModeRequest.start();
		}
	}

	/**
	 * 发送PDF文件的总页数
	 */
	private void sendPDFinfo() {
		// 发送PDF的文档信息：总页数，学习到的记录页数
		GetDocumentKngInfoRequest request = new GetDocumentKngInfoRequest(knowledgeID, viewUrl, handler);
		// Sent on every credit start of a PDF; its reply replaces indexInfo.
		request.start();
	}

	/************************** 实现预览接口 **********************************/
	@Override
	public void updatePreViewText(String preViewContent) {
		// Preview text is only forwarded; nothing is shown without a listener.
		if(listener!=null){
			listener.flushPreViewContent(preViewContent);
		}
	}

	@Override
	public void preViewCompleted() {
		// The preview ends into credit tracking only while the basic info is still held; after
		// stop or notifyAllData it does nothing.
		if (basicPointInfo != null) {
			
			startPointSystemTrackProgress();
			
		}
	}

	/*************************** 实现学分学习控制器的接口 *****************************************/
	@Override
	public void updateProgressAndScore() {
		// pro is the controller's progress in percent. For a PDF the page ratio is stored instead,
		// capped by pro: 3 of 10 pages gives 30.0, and with pro at 25.0 the stored and shown value
		// is 25.0.
		if(listener!=null && progressController != null){
			float pro = progressController.caluProgress();
			
			if (fileType == FileType.PDF && indexInfo!=null) {
				float progress1 = ((float) indexInfo.lastMaxIndex *1.0f / (float) indexInfo.pageCount) * 100;
				progress1 = Float.parseFloat(MathsUtils.subZeroAndDot(progress1));
				if(progress1 > pro){
					progress1 = pro;
				}
				
				setStudySchedule(progress1);
				String result = ("进度: " + progress1 + "%");
				listener.updateLocalProgress(result);
			} else {
				String result = ("进度: " + pro + "%");
				setStudySchedule(pro);
				listener.updateLocalProgress(result);
			}
			
			// The leave tracker is dropped once the controller's progress reaches 100, even when
			// the shown PDF progress is lower.
			if(pro >= 100.0f){
				if(leavetrackController!=null){
					leavetrackController.stop();
					leavetrackController = null;
				}
			}
		}
		
		// The score text is refreshed on every progress callback, apart from the progress branch.
		if(listener!=null && scoreController!=null){
			listener.updateLocalScore(scoreController.getScoreContent());
		}
	}
	
	@Override
	public void updateRemainStudyHourText(long remainStudyHour) {
		// Expired plans show the expiry message on every tick instead of the remaining time.
		if (isPlanOutofDate()) {
			if (listener != null) {
				listener.updateLocalRemainStudyHour("您所学的计划已经过期！");
			}
		} else {
			String remain = TimeUtils.remainStudyHour(remainStudyHour);
			String result = "";
			if(listener != null){
				// An empty remaining-time string means the study hours are used up. A PDF with
				// unread pages shows the page count; otherwise the congratulation is shown and the
				// leave tracker stopped and dropped.
				if(TextUtils.isEmpty(remain)){
					if (fileType == FileType.PDF) {
						if(indexInfo!=null && indexInfo.remainPagecount > 0){
							result = "还剩" + indexInfo.remainPagecount + "页" + " 完成学习";
						}else{
							result += "恭喜你已完成此文档的学习";
							if (leavetrackController != null) {
								leavetrackController.stop();
								leavetrackController = null;
							}
						}
					} else{
						result += "恭喜你已完成此" + FileType.getTypeString(fileType) + "的学习";
						if (leavetrackController != null) {
							leavetrackController.stop();
							leavetrackController = null;
						}
					}
				}else{
					result += remain + "完成学习";
					// With time left, a PDF with unread pages gets them as a prefix, e.g. 还剩5页
					// before the time text. remainPagecount starts at -1, so the prefix appears
					// only once a page change or page info reply sets it above 0.
					if(fileType == FileType.PDF){
						if (indexInfo!=null && indexInfo.remainPagecount > 0) {
							result = "还剩" + indexInfo.remainPagecount + "页" + " " + result; 
						}
					}
				}
				listener.updateLocalRemainStudyHour(result);
			}
		}
	}

	/**
	 * 回调接口的实现：添加上“完成评论”“获得学分” 字样的实现
	 */
	@Override
	public void flushGetScoreModeContent(String content) {
		// Forwards the comment and credit text produced by commentLearnedController.
		if(listener!=null){
			listener.flushFinishComentGetScoreContent(content);
		}
	}

	/**
	 * 给活动调用的接口
	 * 
	 * @param listener
	 */
	public void addPointSystemProgressListener(PointSystemProgressListener listener) {
		// Replaces any earlier listener; only one screen receives callbacks.
		this.listener = listener;
	}

	public void removePointSystemProgressListener() {
		this.listener = null;
	}

	/**********************************************************
	 * 
	 * 计划学习信息的entity
	 * 
	 */
	public static class PlanScoreInfo {
		public String PlanID;

		public int GetScoreMode;

		public boolean IsPlanKnowledge = false;

		public boolean IsCommented = false;

		public int IsExpried = 0; // 1，该计划已过期

		/**
		 * Resets only the plan id, mode and plan flag; stop drops the object right after.
		 */
		public void clear() {
			PlanID = null;
			GetScoreMode = 0;
			IsPlanKnowledge = false;
		}

	}

	/**
	 * PDF文件的信息：总页数和最后学习到的阅读页面页码
	 * 
	 * 
	 */
	public static class PDFindexInfo {
		public int lastMaxIndex = -1;

		public int pageCount = -1;

		/**
		 * Field initializers run in order, so this starts at -1, the value pageCount already
		 * holds.
		 */
		public int remainPagecount = pageCount;

	}

	/**
	 * 基础信息
	 * 
	 * 
	 */
	public static class BasicPointInfo{
		/**
		 * Progress in percent; 0 or less sends PointSystemAvailable into the preview first.
		 */
		public float StudySchedule;
		public double StandardStudyScore;
		public int StandardStudyHours;
		public double ActualObtainedScore;
		public int SurplusStudyHours;
		/**
		 * TrackPreventCheat and IsStudy are read as flags that are on only when equal to 1.
		 */
		public int TrackPreventCheat;
		public int IsStudy;
		public void clear(){
			StudySchedule = 0;
			StandardStudyHours = 0;
			ActualObtainedScore = 0;
			StandardStudyScore = 0;
			SurplusStudyHours = 0;
			TrackPreventCheat = 0;
			IsStudy = 0;
		}
	}
	
	/**
	 * 文件类型
	 */
	public static enum FileType {

		/**
		 * The numbers match the codes accepted by valueOf(int).
		 */
		PDF(0), VIDEO(1), ARTICLE(2), UNKNOW(-1);
		int type = -1;

		FileType(int type) {
			this.type = type;
		}

		public int getValue() {
			return type;
		}

		/**
		 * Adds a numeric overload beside the built-in valueOf(String); any code other than 0, 1 or
		 * 2 gives UNKNOW.
		 */
		public static FileType valueOf(int type) {
			switch (type) {
			case 0:
				return PDF;
			case 1:
				return VIDEO;
			case 2:
				return ARTICLE;
			default:
				return UNKNOW;
			}
		}
		
		/**
		 * Gives the word for the type used in the completion message; UNKNOW gives 未知类型.
		 */
		public static String getTypeString(FileType fileType){
			String result = "";
			switch(fileType){
			case PDF:
				result +="文档";
				break;
			case VIDEO:
				result +="视频";
				break;
			case ARTICLE:
				result +="文章";
				break;
			default:
				result +="未知类型";
				break;
			}
			return result;
		}
	}

	/**
	 * 
	 * 提供给立即学习界面回调操作的接口
	 * 
	 */
	public static interface PointSystemProgressListener {

		void controlPopUpPlayState(boolean popup);

		void updateLocalProgress(String content);

		void updateLocalRemainStudyHour(String content);

		void flushPreViewContent(String content);

		void flushFinishComentGetScoreContent(String finishCommentGetScoreContent);
		
		void updateLocalScore(String scoreContent);
		
		/**
		 * Called with true when anti-cheat blocks tracking and with false when the plan reply says
		 * the plan is expired.
		 */
		void antiCheat(boolean showThreeButton);
		
		/**
		 * Receives false whenever the plain time count is chosen, and true once credit tracking is
		 * confirmed.
		 */
		void openPointSystem(boolean enable);
	}

	/**
	 * Forwards the leave tracker's popup request so the screen can change its playback state.
	 */
	@Override
	public void popup(boolean popup) {
		if (listener != null) {
			listener.controlPopUpPlayState(popup);
		}
	}

	/**
	 * Any touch calls start on the leave tracker again while it exists.
	 */
	@Override
	public void monitorTouchScreenEvent(boolean fromUser) {
		if (leavetrackController != null) {
			leavetrackController.start();
		}
	}

	
	@Override
	public void pageChange(int index) {
		// Only a forward move to a page up to pageCount (pages count from 1) is recorded, so
		// lastMaxIndex never decreases and going back to earlier pages does not change progress.
		if(indexInfo!=null && index <= indexInfo.pageCount && index > indexInfo.lastMaxIndex){
			indexInfo.lastMaxIndex = index;
			// Example: with 10 pages and lastMaxIndex 3, page 5 sets lastMaxIndex to 5 and
			// remainPagecount to 5; a later page 2 is ignored.
			indexInfo.remainPagecount = indexInfo.pageCount - index;
		}
	}
	
	/**
	 * Refetches the basic info; its reply runs PointSystemAvailable again on the fresh data,
	 * reusing the existing controllers.
	 */
	public void notifyAllData(){
		basicPointInfo = null;
		sendBasicInfoRequest();
	}
}
