/*
 * Reports the study seconds stored for one knowledge item to the study-track URL and turns the
 * server's reply into a message for the caller's handler. The body is a JSON object made from the
 * constructor's arguments plus the account context, and the reply's integer "Result" picks between
 * the success and failure messages.
 */
package com.dradador.module.play.studyprocess;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStudyTrackRequest extends AbsRequest {
	
	public static final int UPDATESTUDYTRACK_FAILED = 0X3035;
	public static final int UPDATESTUDYTRACK_SUCCESS = 0X303F;
	
	private String knowledgeID,viewUrl,seconds;
	
	public UpdateStudyTrackRequest(String knowledgeID,String viewUrl,String seconds,Handler handler) {
		super(URLUtil.URL_UPDATESTUDYTRACK, handler);
		this.viewUrl = viewUrl;
		this.knowledgeID = knowledgeID;
		this.seconds = seconds;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("knowledgeID", knowledgeID);			
			obj.put("viewUrl", viewUrl);
			obj.put("context", App.getAccountModule().getContext());
			obj.put("studyTime", seconds);
			obj.put("progress", 90);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		
		Log.e("StudyTrack", "responseData : "+responseData + "time span : "+seconds);
		
		Message msg = new Message();
		
		JSONObject objs = null;
		int result = -1;
		
		try{
			objs = new JSONObject(responseData);
			// A missing or non-integer "Result" ends here with the failure message and no object
			// attached, the same as a body that is not JSON.
			result = objs.getInt("Result");
		}catch (JSONException e) {
			handler.sendEmptyMessage(UPDATESTUDYTRACK_FAILED);
			e.printStackTrace();
			return;
		}
		if(result == 1){
			msg.what = UPDATESTUDYTRACK_SUCCESS;
			// The item's id rides on the message so the receiver knows which stored row was
			// reported; UpdateStudyTrackHelper deletes that row.
			msg.obj = knowledgeID;
			handler.sendMessage(msg);
		}else{
			handler.sendEmptyMessage(UPDATESTUDYTRACK_FAILED);
		}
		
	}

}
