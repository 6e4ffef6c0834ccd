/*
 * Search parameters for the knowledge base; toString turns them into a JSON body with the keys
 * SearchKey, SortField, SortOrder, StartIndex and SearchCount.
 */
package com.dradador.module.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于知识库搜索
 * 
 *
 */
public class SearchCondition{
	
	public int startIndex;
	
	public String searchKey;
	public int sortField;
	public int sortOrder;
	public int searchCount;//默认为10
	
	public SearchCondition(int startIndex){
		this.startIndex = startIndex;
		
		init();
	}
	
	/**
	 * Resets the key and sorting to defaults (empty key, field 1, order 1, 10 results) but keeps
	 * startIndex, so the object can be reused for another page.
	 */
	public void init() {
			
		this.searchKey = "";
		this.sortField = 1;
		this.sortOrder = 1;
		this.searchCount = 10;
	}
	
	@Override
	public String toString(){
		return getSearchConditionString(this);
	}
	
	private String getSearchConditionString(SearchCondition searchCondition) {

		JSONObject requestJson = new JSONObject();
		try {
			// A null searchKey makes org.json drop the key rather than write a null value.
			requestJson.put("SearchKey", searchCondition.searchKey);
			requestJson.put("SortField", searchCondition.sortField);
			requestJson.put("SortOrder", searchCondition.sortOrder);
			requestJson.put("StartIndex", searchCondition.startIndex);
			requestJson.put("SearchCount", searchCondition.searchCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson.toString();
	}
}
