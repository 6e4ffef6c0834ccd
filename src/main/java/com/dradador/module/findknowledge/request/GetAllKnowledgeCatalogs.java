/*
 * Posts the account context. From the reply it maps the Data array to Catalog objects with
 * Jackson, has CatalogManager build the catalog tree, and sends the root list with code 10, or -19
 * when that fails.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.findknowledge.CatalogManager;
import com.dradador.module.findknowledge.domain.Catalog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取全部知识目录。回复 10 时 obj 为根目录列表(已由 CatalogManager 建好目录树)；解析失败回复 -19。
 */
public class GetAllKnowledgeCatalogs extends AbsRequest {

	public GetAllKnowledgeCatalogs(Handler handler) {
		super(URLUtil.URL_GETALLKNOWLEDGECATALOGS, handler);
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		// roots stays null if Data is missing, if the reply is not JSON, or if the mapping fails,
		// and each of those cases becomes -19 below.
		Message msg = new Message();
		List<Catalog> roots = null;
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			// JsonUtils 映射失败时返回 null，getTree 对 null 也返回 null
			List<Catalog> all = JsonUtils.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeReference<List<Catalog>>() {
			});
			// 目录树建在 CatalogManager 中，目录页按 ID 从中取子目录
			roots = CatalogManager.getTree(all);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (roots == null) {
			msg.what = -19;
		} else {
			msg.what = 10;
			msg.obj = roots;
		}
		// Exactly one message is sent on every path, so the handler never waits without an answer.
		handler.sendMessage(msg);
	}
}
