/*
 * The query for knowledge items in a catalog; toString renders it as JSON text.
 */
package com.dradador.module.findknowledge.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按目录查询知识的条件；StartIndex 从 1 开始，每页 SearchCount 条。
 */
public class CatalogSearchCondition {

	public String CatalogRoutingNumber;

	public int StartIndex = 1;

	public int SearchCount = 10;//默认为10

	@Override
	public String toString() {
		JSONObject requestJson = new JSONObject();
		try {
			// org.json removes the key when put is given null, so a null routing number leaves it
			// out of the JSON.
			requestJson.put("CatalogRoutingNumber", CatalogRoutingNumber);
			requestJson.put("StartIndex", StartIndex);
			requestJson.put("SearchCount", SearchCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result is a JSON string, and GetKnowledgesByCatalog sends it as a string value, not
		// as a nested object.
		return requestJson.toString();
	}
}
