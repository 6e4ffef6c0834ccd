/*
 * The storage contract for download records: look up, add and remove by id, list all items or a
 * filtered subset, and persist changes with save.
 */
package com.dradador.module.download;

import java.util.List;

/**
 * 下载记录的存储：按id存取条目，按过滤条件列出，save时持久化。
 */
public interface ItemProvider<T> {
	public void init();

	public T get(String id);

	public void add(T item);

	public void remove(String id);

	public List<T> getAll();

	public List<T> getAll(Object filter);

	public List<T> getList();

	public void save();

	public void removeAll();
}
