/*
 * Builds a catalog tree from a flat list and holds it in static state shared by every screen,
 * indexed by catalog ID. getTree must run first. The lookup methods then read the map it filled
 * and expect an ID it stored.
 */
package com.dradador.module.findknowledge;

import com.dradador.module.findknowledge.domain.Catalog;
import com.dradador.module.findknowledge.domain.CatalogComparator;
import com.dradador.module.findknowledge.domain.CatalogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogManager {
	private static Map<String, CatalogWrapper> MAP = new HashMap<String, CatalogWrapper>();
	private static CatalogComparator comparator = new CatalogComparator();
	public static Catalog currentCatalog;

	public static List<Catalog> getTree(List<Catalog> catalogs) {
		List<Catalog> result = null;
		if (catalogs != null) {
			// Sorting before linking makes each Children list, and the returned roots, follow the
			// comparator's order; the caller's list is sorted in place. A null input returns null
			// and leaves the map untouched.
			Collections.sort(catalogs, comparator);
			MAP.clear();
			for (Catalog catalog : catalogs) {
				MAP.put(catalog.ID, new CatalogWrapper(catalog));
			}
			result = new ArrayList<Catalog>();
			for (int i = 0; i < catalogs.size(); i++) {
				Catalog catalog = catalogs.get(i);
				if (catalog.ParentID == null)
					result.add(catalog);
				else {
					CatalogWrapper wrapper = MAP.get(catalog.ParentID);
					// A catalog whose parent is not in the list stays findable by ID but joins no
					// tree.
					if (wrapper != null)
						wrapper.Children.add(catalog);
				}

			}
		}
		return result;
	}

	public static List<Catalog> getChildren(String id) {
		return MAP.get(id).Children;
	}

	public static boolean hasChildren(String id) {
		return MAP.get(id).Children.size() == 0 ? false : true;
	}

	public static Catalog getCatalog(String id) {
		return MAP.get(id).Catalog;
	}
}
