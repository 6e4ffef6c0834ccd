/*
 * Implements lookup, add and removal over the list that a subclass returns from getList. Items
 * match an id when the id equals the item's toString(), and all changes go straight into the
 * returned list.
 */
package com.dradador.module.download;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class AbsJsonItemProvider<T> implements ItemProvider<T> {
	@Override
	public T get(String id) {
		T result = null;
		try {
			// 取最后一个匹配的条目
			for (T item : getList()) {
				// A null id throws here; the catch turns that into a null result.
				if (id.equals(item.toString())) {
					result = item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void add(T item) {
		List<T> list = getList();
		list.add(item);
	}

	@Override
	public void remove(String id) {
		// Unlike get, this takes the first match and removes one item only. getList is called
		// twice, so both calls must return the same list for the removal to take effect.
		T temp = null;
		for (T item : getList()) {
			if (id.equals(item.toString())) {
				temp = item;
				break;
			}
		}
		if (temp != null) {
			getList().remove(temp);
		}
	}

	@Override
	public List<T> getAll() {
		return getList();
	}

	@Override
	public abstract List<T> getAll(Object filter);

	@Override
	public abstract List<T> getList();

	public abstract File getFile() throws IOException;
}
