/*
 * Sends a PDF knowledge item's total page count, read page count and studied seconds to
 * URL_DOCUMENTKNGSUBMITSCHEDULE, then only logs the reply. RemainStudyHourController.stop() sends
 * two of these per submit. One carries the seconds with a read-page count of 0, and the other
 * carries the last maximum page with "0" seconds.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上一次最大学习学时和当前学习进度的发送（PDF）
 */
public class DocumentKngSubmitScheduleRequest extends AbsRequest {

    /**
     * actualStudyHours is sent as a JSON string exactly as passed, for example "75" or "0".
     */
    private String knowledgeID, viewUrl, actualStudyHours;
    /**
     * pageSize is the total number of pages and studySize is the number of pages read.
     */
    private int pageSize, studySize;

    public DocumentKngSubmitScheduleRequest(String knowledgeID, String viewUrl, int pageSize, int studySize, String actualStudyHours, Handler handler) {
        super(URLUtil.URL_DOCUMENTKNGSUBMITSCHEDULE, handler);
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
        this.pageSize = pageSize;
        this.studySize = studySize;
        this.actualStudyHours = actualStudyHours;
    }

    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("context", App.getAccountModule().getContext());
            obj.put("knowledgeID", knowledgeID);
            obj.put("viewUrl", viewUrl);
            obj.put("pageSize", pageSize); // 课程页数
            obj.put("studySize", studySize); // 阅读页数
            obj.put("actualStudyHours", actualStudyHours); // 实际学习学时
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
        // This override posts nothing to the handler, so the controller's local-seconds delete
        // case is not triggered by it.
        Log.e("AA", responseData);
    }

}
