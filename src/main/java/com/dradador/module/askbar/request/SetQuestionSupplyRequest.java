/*
 * Sends extra text that supplements an existing question. Any reply that arrives is reported as
 * success without being parsed.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONObject;

/**
 * 补充问题
 */
public class SetQuestionSupplyRequest extends AbsRequest {

	private String txtQuestionOther;
	private String questionId;
	public static final int SETQUESTIONSUPPLY_FAILED = 0x110;
	public static final int SETQUESTIONSUPPLY_SUCCESS = 0x111;

	public SetQuestionSupplyRequest(String questionId,
			String txtQuestionOther, Handler handler) {
		// The endpoint is fixed, so only the question id and the text vary per call.
		super(URLUtil.SERVER_IP + "SetQuestionSupply", handler);
		this.txtQuestionOther = txtQuestionOther;
		this.questionId = questionId;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();

		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("txtQuestionOther", txtQuestionOther);
			obj.put("questionId", questionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String data) {
		Message msg = new Message();
		// The reply body is ignored, and obj carries the text that was sent rather than anything
		// from the server.
		msg.what = SETQUESTIONSUPPLY_SUCCESS;
		msg.obj = txtQuestionOther;
		handler.sendMessage(msg);
	}

}
