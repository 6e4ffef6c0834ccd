/*
 * Sends a delete-favorite call for one item and reports the outcome to the caller's Handler. The
 * payload is a JSON string holding the account context and the item id. The reply's Result field
 * decides between the two message codes. On success, the list index given at construction comes
 * back in arg1 so the caller can find the row.
 */
package com.dradador.module.myfavorite.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyFavoriteRequest extends AbsRequest {

	public static final int DELETEMYFAVORITE_SUCCESS = 654321;
	public static final int DELETEMYFAVORITE_FAILED = 654221;

	private String userKnowledgeID;
	private int index;

	public DeleteMyFavoriteRequest(String userKnowledgeID, Handler handler,
			int index) {
		super(URLUtil.URL_DELETEMYFAVORITE, handler);
		this.userKnowledgeID = userKnowledgeID;
		this.index = index;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("userKnowledgeID", userKnowledgeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		try {
			JSONObject json = new JSONObject(responseData);
			// Only a Result of exactly 1 counts as success. Any other value, a missing Result key,
			// or text that is not JSON sends DELETEMYFAVORITE_FAILED, with arg1 left at its
			// default of 0.
			if (json.getInt("Result")==1) {
				msg.arg1 = index;
				msg.what = DELETEMYFAVORITE_SUCCESS;
				handler.sendMessage(msg);
			} else {
				msg.what = DELETEMYFAVORITE_FAILED;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			msg.what = DELETEMYFAVORITE_FAILED;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
