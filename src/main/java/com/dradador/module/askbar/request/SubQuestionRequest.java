/*
 * Submits a new question to the given URL, built from a caller-supplied string map plus image
 * attachments. BuildRequestData rewrites the semicolon-separated invited user IDs into
 * "person|"-prefixed entries and copies the other fields by key. It also adds numbered image
 * fields cut from "Media" onward. The reply is only checked for a Data string: if it is present,
 * what=10 is posted, otherwise what=-10.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.QuestionAttachBean;
import com.dradador.module.base.AbsRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交问题
 */
public class SubQuestionRequest extends AbsRequest {

	/**
	 * The empty map is only a default, and the constructor replaces it with the caller's map.
	 */
	Map<String, String> param = new HashMap<String, String>();
	List<QuestionAttachBean> atList;

	public SubQuestionRequest(String url, Handler handler,
			Map<String, String> param, List<QuestionAttachBean> attachlist) {
		super(url, handler);
		this.param = param;
		this.atList = attachlist;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject params = new JSONObject();

		try {
			String invitedIds = "";
			if (!TextUtils.isEmpty(param.get("InvitedUserIDs"))) {
				// Each ID gets the prefix and a trailing semicolon, so "a;b" becomes
				// "person|a;person|b;".
				String[] userIds = param.get("InvitedUserIDs").split(";");
				final String perfix = "person|";
				for (int i = 0; i < userIds.length; i++) {
					invitedIds += perfix + userIds[i] + ";";
				}
			}

			params.put("context", App.getAccountModule().getContext());
			params.put("type", param.get("type"));
			params.put("FormId", param.get("formId"));
			params.put("txtQuestionTitle", param.get("txtQuestionTitle"));
			// The txtQuestionOther field is filled from the txtQuestionTitle entry, so both fields
			// carry the same text.
			params.put("txtQuestionOther", param.get("txtQuestionTitle"));

			// 过期时间字段不传值
			params.put("sdExpireDate", "");

			params.put("txtScore", param.get("txtScore"));
			params.put("CatalogID", param.get("CatalogID"));
			params.put("CatalogName", param.get("CatalogName"));

			// 收件人ID（每个ID前添加“person|”前缀）
			params.put("InvitedUserIDs", invitedIds);
			params.put("InvitedUserNames", param.get("InvitedUserNames"));

			// atList must be non-null: a null list throws NullPointerException, which the
			// JSONException catch does not handle. A URL without "Media" likewise throws from
			// substring and escapes the catch.
			for (int i = 0; i < atList.size(); i++) {
				if (!TextUtils.isEmpty(atList.get(i).url)) {
					params.put("hidImageURLask" + (i + 1), atList.get(i).url
							.substring(atList.get(i).url.indexOf("Media")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	@Override
	protected void onReceiveData(String data) {
		try {

			JSONObject jsonObject = new JSONObject(data);
			// The value is discarded, and this call only checks that Data exists as a string,
			// since getString throws JSONException otherwise.
			jsonObject.getString("Data");

		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -10;
			handler.sendMessage(msg);
			return;
		}

		Message msg = new Message();
		msg.what = 10;
		handler.sendMessage(msg);
	}
}
