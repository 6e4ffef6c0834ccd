/*
 * Fetches the point-system basics for one knowledge item through the "GetKnowledgeBaseInfo"
 * action: actual and standard score, standard and surplus study hours, schedule, study flag and
 * cheat-prevention flag. They are posted together as a BasicPointInfo under GETBASICINFO_SUCCESS.
 * A reply that is not JSON or lacks any field posts GETBASICINFO_FAILED with no partial data.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.platform.request.AbsYxtRequest;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取知识点的基本信息（学习进度百分比，实际获得学分，标准学时和学分等）
 * 
 */
public class GetKnowledgeBaseInfoRequest extends AbsYxtRequest {

    public final static int GETBASICINFO_FAILED = 169;
    public final static int GETBASICINFO_SUCCESS = 159;
    private String  knowledgeID, viewUrl;

    public GetKnowledgeBaseInfoRequest(String knowledgeID, String viewUrl, Handler handler) {
        super("GetKnowledgeBaseInfo", handler);
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }
    
    @Override
    public void handleResponse(String res) {
        // Filled completely before it is sent. If any getter throws, this object is discarded.
        PointSystemStudyTrackHelper.BasicPointInfo result = new PointSystemStudyTrackHelper.BasicPointInfo(); 
        Message msg = new Message();
        try {
            JSONObject obj = new JSONObject(res);
            JSONObject data = obj.getJSONObject("Data");
            result.ActualObtainedScore = data.getDouble("ActualObtainedScore");
            result.StandardStudyHours = data.getInt("StandardStudyHours");
            result.StandardStudyScore = data.getDouble("StandardStudyScore");
            // The schedule arrives as a double and is narrowed to float. ScoreController divides
            // it by 100, so it is a percentage.
            result.StudySchedule = (float) data.getDouble("StudySchedule");
            // Read as an int. RemainStudyHourController multiplies the helper's surplus value by
            // 60 to get seconds.
            result.SurplusStudyHours = data.getInt("SurplusStudyHours");
            result.IsStudy = data.getInt("IsStudy");
            result.TrackPreventCheat = data.getInt("TrackPreventCheat");
            msg.obj = result;
            msg.what = GETBASICINFO_SUCCESS;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            handler.sendEmptyMessage(GETBASICINFO_FAILED);
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        // The same three parameters as ChangeUserStudyRecordRequest, sent under a different action
        // name.
        params.put("context", App.getAccountModule().getContext());
        params.put("knowledgeID", knowledgeID);
        params.put("viewUrl", viewUrl);
    }

}
