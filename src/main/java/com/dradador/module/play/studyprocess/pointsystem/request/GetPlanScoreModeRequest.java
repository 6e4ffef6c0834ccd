/*
 * Fetches the plan scoring mode for a view url. A "Result" of 0 posts GETPLANSCOREMODE_FAILED. Any
 * other value fills a PlanScoreInfo that is posted under GETPLANSCOREMODE_SUCCESS. Parse errors
 * and missing fields also post the failure code.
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
 * 获取计划类型的评分模式（根据1，2，3，4对应不同的种类）
 * 
 */
public class GetPlanScoreModeRequest extends AbsYxtRequest {

    public final static int GETPLANSCOREMODE_SUCCESS = 132;
    public final static int GETPLANSCOREMODE_FAILED = 134;
    
    private String viewUrl;
    
    public GetPlanScoreModeRequest(String viewUrl, Handler handler) {
        super("GetPlanScoreMode", handler);
        this.viewUrl = viewUrl;
    }

    @Override
    public void handleResponse(String res) {
        PointSystemStudyTrackHelper.PlanScoreInfo info = new PointSystemStudyTrackHelper.PlanScoreInfo();
        try {
            JSONObject obj = new JSONObject(res);
            // Data is read before Result is checked, so a reply without a Data object fails here
            // even when Result is 0. Both paths end in GETPLANSCOREMODE_FAILED.
            JSONObject data = obj.getJSONObject("Data");
            // Any nonzero Result counts as success.
            int result = obj.getInt("Result");
            if(result == 0) { // 没有获取到评分模式
                handler.sendEmptyMessage(GETPLANSCOREMODE_FAILED);
            } else {
                info.GetScoreMode = data.getInt("GetScoreMode");
                info.IsPlanKnowledge = data.getBoolean("IsPlanKnowledge");
                info.IsCommented = data.getBoolean("IsCommented");
                // IsExpried is read as an int, not a boolean like the two flags above.
                info.IsExpried = data.getInt("IsExpried");
                Message msg = new Message();
                msg.obj = info;
                msg.what = GETPLANSCOREMODE_SUCCESS;
                handler.sendMessage(msg);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GETPLANSCOREMODE_FAILED);
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        params.put("context", App.getAccountModule().getContext());
        params.put("viewUrl", viewUrl);
    }

}
