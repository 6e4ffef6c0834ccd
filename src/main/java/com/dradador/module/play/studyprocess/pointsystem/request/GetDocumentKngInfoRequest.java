/*
 * Fetches a PDF item's total page count and studied page count, and posts them as a PDFindexInfo
 * under GETDOCUMENTINFOSUCCESS. Any parsing failure is only printed, and no message is posted. A
 * caller therefore must not rely on receiving a reply.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取PDF的总页数和已学页数
 * 
 */
public class GetDocumentKngInfoRequest extends AbsRequest {

    private String knowledgeID, viewUrl;
    public final static int GETDOCUMENTINFOSUCCESS = 517;
    
    public GetDocumentKngInfoRequest(String knowledgeID, String viewUrl, Handler handler) {
        super(URLUtil.URL_GETDOCUMENTKNGINFO, handler);
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }
    
    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("context", App.getAccountModule().getContext());
            obj.put("knowledgeID", knowledgeID);
            obj.put("viewUrl", viewUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
        // obtainMessage sets the handler as the target and reuses a pooled Message.
        final Message msg = handler.obtainMessage();
        Log.d("AA", responseData);
        PointSystemStudyTrackHelper.PDFindexInfo result = new PointSystemStudyTrackHelper.PDFindexInfo();
        try {
            JSONObject obj = new JSONObject(responseData);
            // If Data is not a JSON object, the cast throws and the broad catch below absorbs it.
            JSONObject data = (JSONObject) obj.get("Data");
            String pagesize = data.getString("PageSize");
            // 去掉末尾的单位字符
            result.pageCount = Integer.parseInt(pagesize.substring(0, pagesize.length() - 1)); 
            result.lastMaxIndex = data.getInt("StudyPageSize");
            // For example, 25 pages with 10 studied leaves 15.
            result.remainPagecount = result.pageCount - result.lastMaxIndex;
            msg.what = GETDOCUMENTINFOSUCCESS;
            msg.obj = result;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
