/*
 * Holds the paging and sorting parameters of a search and serializes them as a JSON object through
 * toString. Every constructor sets searchType and startIndex, calls init to reset the other fields
 * to defaults, then applies its own extra argument, so that argument survives the reset.
 */
package com.dradador.module.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索条件
 * 
 */
public class BaseSearchCondition
{
	public String MasterID;
	public String searchKey;
	public String catalogID;

	// 搜索类型
	public int searchType;
	// 排序字段
	public int sortField;
	// 排序方式
	public int sortOrder;
	// 分页起始
	public int startIndex = 1;
	// 搜索个数
	public int searchCount;

	public BaseSearchCondition(int searchType, int startIndex)
	{
		this.searchType = searchType;
		this.startIndex = startIndex;
		init();
	}

	public BaseSearchCondition(int searchType, int startIndex, int sortField)
	{
		this.searchType = searchType;
		this.startIndex = startIndex;
		init();
		// Assigned after init, which would otherwise reset sortField to 1.
		this.sortField = sortField;
	}

	public BaseSearchCondition(int searchType, int startIndex, String searchKey)
	{
		this.searchType = searchType;
		this.startIndex = startIndex;
		init();
		this.searchKey = searchKey;
	}

	public BaseSearchCondition(String MasterID, int searchType, int startIndex)
	{
		this.searchType = searchType;
		this.startIndex = startIndex;
		init();
		this.MasterID = MasterID;
	}

	/**
	 * Public, so calling it later resets MasterID, searchKey and catalogID to empty, sortField and
	 * sortOrder to 1 and searchCount to 10, while searchType and startIndex keep their values.
	 */
	public void init()
	{
		MasterID = "";
		searchKey = "";
		sortField = 1;
		sortOrder = 1;
		catalogID = "";
		searchCount = 10;
	}

	public String getSearchKey()
	{
		return searchKey;
	}

	public void setSearchKey(String searchKey)
	{
		this.searchKey = searchKey;
	}

	public int getSortField()
	{
		return sortField;
	}

	public void setSortField(int sortField)
	{
		this.sortField = sortField;
	}

	public int getSearchType()
	{
		return searchType;
	}

	public void setSearchType(int searchType)
	{
		this.searchType = searchType;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public void setStartIndex(int startIndex)
	{
		this.startIndex = startIndex;
	}

	public int getSearchCount()
	{
		return searchCount;
	}

	public void setSearchCount(int searchCount)
	{
		this.searchCount = searchCount;
	}

	@Override
	public String toString()
	{
		return getSearchConditionString(this);
	}

	/**
	 * Writes seven keys; catalogID is not among them. For example new BaseSearchCondition(2, 11,
	 * "abc") gives MasterID "", SearchKey "abc", SearchType 2, SortField 1, SortOrder 1,
	 * StartIndex 11 and SearchCount 10.
	 */
	private String getSearchConditionString(BaseSearchCondition searchCondition)
	{
		JSONObject requestJson = new JSONObject();
		try
		{
			requestJson.put("MasterID", searchCondition.MasterID);
			requestJson.put("SearchKey", searchCondition.searchKey);
			requestJson.put("SearchType", searchCondition.searchType);
			requestJson.put("SortField", searchCondition.sortField);
			requestJson.put("SortOrder", searchCondition.sortOrder);
			requestJson.put("StartIndex", searchCondition.startIndex);
			requestJson.put("SearchCount", searchCondition.searchCount);
		}
		catch (JSONException e)
		{
			// On a JSONException the keys put so far are still returned.
			e.printStackTrace();
		}
		return requestJson.toString();
	}
}
