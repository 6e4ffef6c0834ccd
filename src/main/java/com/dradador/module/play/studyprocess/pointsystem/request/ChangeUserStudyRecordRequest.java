/*
 * Calls the "ChangeUserStudyRecord" action through AbsYxtRequest, sending the account context,
 * knowledge id and view url as parameters. The integer "Data" field of the reply is posted to the
 * handler as CHANGERECORD_SUCC. A reply that is not JSON or has no integer Data posts
 * CHANGERECORD_FAILED instead.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改用户学习记录
 *
 */
public class ChangeUserStudyRecordRequest extends AbsYxtRequest {

    public final static int CHANGERECORD_FAILED = 22;
    public final static int CHANGERECORD_SUCC = 21;
    
    private String  knowledgeID, viewUrl;

    public ChangeUserStudyRecordRequest(String knowledgeID, String viewUrl, Handler handler) {
        super("ChangeUserStudyRecord", handler);
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }
    
    @Override
    public void handleResponse(String res) {
        int status;
        Message msg = new Message();
        try {
            JSONObject object = new JSONObject(res);
            status = object.getInt("Data");
            // The status is boxed as an Integer in msg.obj for the receiving handler.
            msg.obj = status;
            msg.what = CHANGERECORD_SUCC;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            handler.sendEmptyMessage(CHANGERECORD_FAILED);
            e.printStackTrace();
        }
    }

    @Override
    public void buildRequest() throws CommonException {
        // The account context is read when the request is built, not when it is constructed.
        params.put("context", App.getAccountModule().getContext());
        params.put("knowledgeID", knowledgeID);
        params.put("viewUrl", viewUrl);
    }

}
