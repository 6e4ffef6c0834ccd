package com.dradador.module.findknowledge.domain;

/**
 * 知识目录节点，字段名与服务器返回的 JSON 键一致（由 Jackson 按名字填充）。
 */
public class Catalog {

	public String ID;

	// 父目录ID，根目录为 null
	public String ParentID;

	/**
	 * Second sort key in CatalogComparator after CatalogRoutingNumber; a null name sorts last.
	 */
	public String CatalogName;

	// 目录下(含子目录)的知识总数
	public int KnowledgeAllCount;

	// 目录路由号，按它查询目录及其子目录下的知识
	public String CatalogRoutingNumber;

	// 当前用户是否已关注该目录
	public boolean IsAttentioned;

}
