/*
 * Orders sibling catalogs by routing number, then by name.
 */
package com.dradador.module.findknowledge.domain;

import java.util.Comparator;

/**
 * 同级目录的排列顺序：按目录路由号排序，路由号相同(或都为空)时按名称排序，空值排在最后。
 */
public class CatalogComparator implements Comparator<Catalog> {

	@Override
	public int compare(Catalog lhs, Catalog rhs) {
		int result = compareText(lhs.CatalogRoutingNumber, rhs.CatalogRoutingNumber);
		if (result == 0)
			result = compareText(lhs.CatalogName, rhs.CatalogName);
		return result;
	}

	private int compareText(String lhs, String rhs) {
		if (lhs == null)
			return rhs == null ? 0 : 1;
		if (rhs == null)
			return -1;
		// String.compareTo compares character by character, so the routing number "10" sorts
		// before "9".
		return lhs.compareTo(rhs);
	}
}
