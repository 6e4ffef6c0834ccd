/*
 * Holds the process-wide credit settings. getInstance lazily creates one shared object under a
 * class lock, and callers read and write its public fields directly.
 */
package com.dradador.module.play.studyprocess;

/**
 * 全局学分配置（单例），由GetGlobalScoreConfigRequest按服务器返回填写。
 */
public class GlobaPointSystemConfig {
	private static GlobaPointSystemConfig instance = null;

	/** 获取学分方式：0 学习中获得，1 评论后获得 */
	public int GetCreditMode;
	/** 是否启用学分模式 */
	public boolean IsEnabledCredit;
	/** 离开提示的间隔（分钟） */
	public int PhaseTrackIntervalTime;
	/** 显示“已学完此”按钮的进度（百分比） */
	public int StudyRate;
	/** 离开提示的内容 */
	public String TrackToolTip;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private GlobaPointSystemConfig() {
	}

	public static GlobaPointSystemConfig getInstance() {
		synchronized (GlobaPointSystemConfig.class) {
			if (instance == null) {
				instance = new GlobaPointSystemConfig();
			}
		}
		return instance;
	}
}
