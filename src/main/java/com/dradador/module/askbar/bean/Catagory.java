package com.dradador.module.askbar.bean;

/**
 * 问题分类节点（GetKnowledgeCatalog 的 Data 元素）。
 */
public class Catagory {
	/**
	 * Picked values are returned to the ask page as CatalogID and CatalogName.
	 */
	public String ID;
	public String Name;
	/** 是否有子分类 */
	public boolean isHasChild;
}
