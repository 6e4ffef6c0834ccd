/*
 * Loads the global credit settings into the shared GlobaPointSystemConfig singleton instead of
 * posting a message. ScoreController later reads GetCreditMode from that singleton. Only the
 * account context is sent.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.play.studyprocess.GlobaPointSystemConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <span>获取全局配置数据的请求</span>
 * 
 */
public class GetGlobalScoreConfigRequest extends AbsRequest {

    public GetGlobalScoreConfigRequest(Handler handler) {
        super(URLUtil.URL_GETGLOBALSCORECONFIG, handler);
    }
    
    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("context", App.getAccountModule().getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
        // The singleton is updated in place, so every reader sees the new values after this call.
        GlobaPointSystemConfig config = GlobaPointSystemConfig.getInstance();
        JSONObject obj;
        try {
            obj = new JSONObject(responseData);
            JSONObject data = obj.getJSONObject("Data");

            // Fields are assigned one by one. If a later key is missing, the earlier fields
            // already hold new values and the rest keep their old ones.
            config.GetCreditMode = data.getInt("GetCreditMode");
            config.IsEnabledCredit = data.getBoolean("IsEnabledCredit");
            config.PhaseTrackIntervalTime = data.getInt("PhaseTrackIntervalTime");
            config.StudyRate = data.getInt("StudyRate");
            config.TrackToolTip = data.getString("TrackToolTip");

        } catch (JSONException e) {
            // A failure is only printed, and the handler passed to the constructor is not notified
            // by this override.
            e.printStackTrace();
        }
    }

}
