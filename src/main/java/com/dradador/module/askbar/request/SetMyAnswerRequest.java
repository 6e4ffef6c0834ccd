/*
 * Posts an answer to the question identified by FormId, with its text and any image attachments,
 * and reports the reply to the handler. Attachments become numbered fields hidImageURLask1,
 * hidImageURLask2 and so on, each holding the attachment URL from "Media" onward. The server's
 * Data object is parsed as a Reply and posted with what=10. If the reply cannot be parsed,
 * what=-10 is posted instead.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.QuestionAttachBean;
import com.dradador.module.askbar.bean.Reply;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 回复问题
 */
public class SetMyAnswerRequest extends AbsRequest {

    private String FormId;
    private String txtAnswerContent;
    private List<QuestionAttachBean> atList;

    public SetMyAnswerRequest(String FormId,String txtAnswerContent, Handler handler,List<QuestionAttachBean> atList) {
        super(URLUtil.SERVER_IP + "SetMyAnswer", handler);
        this.atList=atList;
        this.FormId = FormId;
        this.txtAnswerContent = txtAnswerContent;
    }

    @Override
    protected String BuildRequestData() throws CommonException {
        JSONObject obj = new JSONObject();

        try {
            obj.put("context", App.getAccountModule().getContext());
            obj.put("FormId", FormId);
            obj.put("txtAnswerContent", txtAnswerContent);
            // A null or empty list sends no image fields at all.
            if(atList!=null&&atList.size()>0){
                for (int i=0;i<atList.size();i++){
                    if (!TextUtils.isEmpty(atList.get(i).url)){
                        obj.put("hidImageURLask"+(i+1),atList.get(i).url.substring(atList.get(i).url.indexOf("Media")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void onReceiveData(String data) {
        Message msg = new Message();
        Reply result = null;
        try {
            JSONObject jsonobj = new JSONObject(data);
            JSONObject object = jsonobj.getJSONObject("Data");
            result = JsonUtils.fromJson(object.toString(), Reply.class);
        } catch (Exception e) {
            msg.what = -10;
            handler.sendMessage(msg);
            e.printStackTrace();
            return;
        }

        msg.what = 10;
       	// obj is the parsed Reply, or null if Data was JSON null.
       	msg.obj = result;
        handler.sendMessage(msg);
    }

}
