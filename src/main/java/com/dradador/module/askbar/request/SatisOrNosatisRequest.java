/*
 * Sends a satisfied-or-not verdict for a question, with a remark, to the SatisOrNosatis endpoint.
 * When an AskQuestionID is given, the body also carries it and the reward point amount; otherwise
 * both are left out. A reply whose Data field can be read as a string is posted as
 * SATISORNOSATIS_SUCCESS, with that string in obj.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SatisOrNosatisRequest extends AbsRequest {
	private String QuestionId;
	public static final int SATISORNOSATIS_FAILED = 1;
	/**
	 * The success code 10 is the same value the sibling requests use for success.
	 */
	public static final int SATISORNOSATIS_SUCCESS = 10;
	private String remark ;
	private int rewordPoint;
	private String AskQuestionID=null;


	public SatisOrNosatisRequest(String remark,int rewordPoint,String QuestionId, String AskQuestionID,
			Handler handler) {
		super(URLUtil.SERVER_IP + "SatisOrNosatis", handler);
		this.AskQuestionID = AskQuestionID;
		this.QuestionId = QuestionId;
		this.rewordPoint=rewordPoint;
		this.remark=remark;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("QuestionId", QuestionId);
			// With a null AskQuestionID, rewordPoint is not sent either, even when it is nonzero.
			if(AskQuestionID!=null){
				obj.put("AskQuestionID", AskQuestionID);
				obj.put("rewordPoint", rewordPoint);
			}
			obj.put("remark", remark);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		try {
			JSONObject object = new JSONObject(responseData);
			String status = object.getString("Data");
			// The server's Data text is passed through unchanged for the handler to interpret.
			msg.obj=status;
			msg.what=SATISORNOSATIS_SUCCESS;
			handler.sendMessage(msg);


		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

}
