/*
 * Builds the credit text shown for a knowledge item from values in the shared
 * PointSystemStudyTrackHelper. Plan items pick their wording from the scoreMode passed to the
 * constructor. Other items pick it from the global GetCreditMode in GlobaPointSystemConfig. Earned
 * credit is the actual score plus the schedule fraction of the total, capped at the standard
 * score.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import com.dradador.common.util.MathsUtils;
import com.dradador.module.play.studyprocess.GlobaPointSystemConfig;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;

/**
 * 学分处理逻辑 
 */
public class ScoreController {
    private boolean isplan = false;
    private PointSystemStudyTrackHelper helper;
    private int totalStudyHour;
    private double totalScore;
    private long localstudyhour = 1;
    /**
     * The default of -1 matches no case in PlanScore, so it produces an empty string.
     */
    private int scoreMode = -1;

    public ScoreController(boolean isplan, int scoreMode) {
        this.isplan = isplan;
        helper = PointSystemStudyTrackHelper.getHelper();
        totalStudyHour = helper.getStandardStudyHours();
        // Captured once at construction. The cap and the displayed total are read from the helper
        // again on each call.
        totalScore = helper.getStandardStudyScore();
        this.scoreMode = scoreMode;
    }

    public String getScoreContent() {
        String result = "";
        if (isplan)
            result = PlanScore(result);
        else
            result = KnowledgeScore();
        return result;
    }
    
    // 计划类型：按评分模式显示学分
    private String PlanScore(String result) {
        // Mode 1 shows earned and total credits, modes 2 to 4 show the total only, and any other
        // mode returns the text passed in, which is empty.
        switch (scoreMode) {
            case 1://（已获XXX学分，总XXX学分）
                result = "已获" + caluObtainedScore() + "个学分(总" + helper.getStandardStudyScore() + "个" + "学分" + ")";
                break;
            case 2:
            case 3:
            case 4:
                result = "总" + helper.getStandardStudyScore() + "个学分";
                break;
            default:
                break;
        }
        return result;
    }
    
    // 非计划类型：按全局获取学分模式显示学分
    private String KnowledgeScore() {
        String result = "";
        // Global mode 0 shows earned and total, mode 1 shows the total only, and any other value
        // gives an empty string.
        switch (GlobaPointSystemConfig.getInstance().GetCreditMode) {
            case 0:
                result = "已获" + caluObtainedScore() + "个学分(总" + helper.getStandardStudyScore() + "个学分)";
                break;
            case 1:
                result = "总" + helper.getStandardStudyScore() + "个学分";
                break;
            default:
                break;
        }
        return result;
    }
    
    // 已获学分 = 实际获得学分 + 学习进度百分比 * 总学分，不超过总学分
    private float caluObtainedScore() {
        // For example, an actual score of 1.0, a schedule of 50 and a total of 4 give 1 + 0.5 × 4
        // = 3.0.
        float result = (float) (helper.getActualObtainedScore() + (helper.getStudySchedule() / 100.0f) * totalScore);
        // The float is formatted through MathsUtils.subZeroAndDot and parsed back into a float.
        result = Float.parseFloat(MathsUtils.subZeroAndDot(result));
        // The negated comparison also catches NaN, which is replaced by the standard score. For
        // example, 5.0 against a standard of 4 returns 4.
        if(!(result <= helper.getStandardStudyScore())){
            result = (float) helper.getStandardStudyScore();
        }
        return result;
    }
}
