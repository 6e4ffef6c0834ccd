/*
 * A catalog paired with its direct child catalogs; Children starts as an empty list, not null.
 */
package com.dradador.module.findknowledge.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录树节点：目录本身及其直接子目录。
 */
public class CatalogWrapper {

	public Catalog Catalog;

	public List<Catalog> Children = new ArrayList<Catalog>();

	public CatalogWrapper(Catalog catalog) {
		this.Catalog = catalog;
	}
}
