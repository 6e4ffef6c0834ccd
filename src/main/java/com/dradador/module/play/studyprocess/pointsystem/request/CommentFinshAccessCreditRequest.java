/*
 * Posts a comment score and comment text for a knowledge item as a JSON body to
 * URL_COMMENTFINSHACCESSCREDIT. Any reply carrying a "Msg" string is forwarded to the handler as
 * success, whatever that text says. Otherwise a fixed failure text is posted.
 */
package com.dradador.module.play.studyprocess.pointsystem.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评分和评论
 */
public class CommentFinshAccessCreditRequest extends AbsRequest {

    public final static int COMMENTFINSHACCESSCREDIT_SUCCESS = 56;
    public final static int COMMENTFINSHACCESSCREDIT_FAILED = 58;

    /**
     * The score is kept and sent as a string, not a number.
     */
    private String commentScore, content, knowledgeID, viewUrl;

    public CommentFinshAccessCreditRequest(String viewUrl, String knowledgeID, String commentScore, String content, Handler handler) {
        super(URLUtil.URL_COMMENTFINSHACCESSCREDIT, handler);
        this.commentScore = commentScore;
        this.content = content;
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }

    @Override
    protected String BuildRequestData() throws CommonException {
        // If a put throws, the stack trace is printed and the body is still sent with the fields
        // that were added before it.
        JSONObject obj = new JSONObject();
        try {
            obj.put("commentScore", commentScore);
            obj.put("commentContent", content);
            obj.put("knowledgeID", knowledgeID);
            obj.put("viewUrl", viewUrl);
            obj.put("context", App.getAccountModule().getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
        
        Message msg = new Message();
        
        try {
            JSONObject obj = new JSONObject(responseData);
            String strmsg = obj.getString("Msg");
            // Success here means only that the reply parsed and had a Msg field. The handler
            // receives the server's text in msg.obj to display.
            msg.what = COMMENTFINSHACCESSCREDIT_SUCCESS;
            msg.obj = strmsg;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            // An unparsable reply or a missing Msg posts the failure code with a fixed text
            // (comment failed), so the handler always gets a String in msg.obj.
            msg.what = COMMENTFINSHACCESSCREDIT_FAILED;
            msg.obj = "评论失败";
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        
    }

}
