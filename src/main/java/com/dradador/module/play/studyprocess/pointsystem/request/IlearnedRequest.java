/*
 * Posts the knowledge id, view url and account context to URL_UPDATESTUDYSCHEDULE as a JSON body.
 * Success is decided by the text of the reply's "Msg" field. Every path in onReceiveData posts
 * either Ilearned_SUCCESS or Ilearned_FAILED.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.text.TextUtils;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新学习进度
 * 
 */
public class IlearnedRequest extends AbsRequest {

    public final static int Ilearned_SUCCESS = 12;
    public final static int Ilearned_FAILED = 15;

    private String knowledgeID, viewUrl;

    public IlearnedRequest(String knowledgeID, String viewUrl, Handler handler) {
        super(URLUtil.URL_UPDATESTUDYSCHEDULE, handler);
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }

    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();
        try {
            // If a put throws, the stack trace is printed and the body is sent with the fields
            // added so far.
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
        try {
            JSONObject obj = new JSONObject(responseData);
            // A missing Msg throws JSONException and lands in the failure branch below.
            String strmsg = obj.getString("Msg");
            // 判断是否更新成功
            if (!TextUtils.isEmpty(strmsg) && strmsg.contains("学习进度更新成功"))
                handler.sendEmptyMessage(Ilearned_SUCCESS);
            else
                handler.sendEmptyMessage(Ilearned_FAILED);
        } catch (JSONException e) {
            // An unparsable reply is reported with the same failure code as a reply whose message
            // lacks the phrase, so the handler cannot tell the two apart.
            handler.sendEmptyMessage(Ilearned_FAILED);
            e.printStackTrace();
        }

    }

}
