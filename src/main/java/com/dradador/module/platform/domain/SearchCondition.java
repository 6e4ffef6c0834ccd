/*
 * Default paging values; GetMyFavorites copies both fields when it is constructed.
 */
package com.dradador.module.platform.domain;

/**
 * Yxt分页查询条件：StartIndex从1开始，每页SearchCount条(默认为10)
 */
public class SearchCondition {
	public int StartIndex = 1;
	public int SearchCount = 10;
}
