/*
 * A process-wide singleton holding the knowledge detail now shown and the pages listening for it.
 * notifyAll stores a new detail and then calls every registered listener, and destroy drops both.
 * The notifyAll method here takes an argument and is unrelated to Object.notifyAll().
 */
package com.dradador.module.common;

import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存当前打开的知识详情，并在详情更新时通知各个注册的页面(知识介绍、课程列表、参考资料)。
 * 只在主线程使用。
 */
public class KnowledgeInfoProvider {

	/**
	 * 知识详情更新的监听器
	 */
	public interface GetKnowledgeInfoListener {
		void getKnowledgeInfoSuccess();
	}

	private static KnowledgeInfoProvider instance;

	private KnowledgeInfo knowledgeInfo;
	private List<GetKnowledgeInfoListener> listeners = new ArrayList<GetKnowledgeInfoListener>();

	private KnowledgeInfoProvider() {
	}

	/**
	 * Only creation is synchronized; the other methods are not locked.
	 */
	public static synchronized KnowledgeInfoProvider getInstance() {
		if (instance == null)
			instance = new KnowledgeInfoProvider();
		return instance;
	}

	/**
	 * 同一个监听器只登记一次(页面重建视图时会再次登记)。
	 */
	public void AddGetKnowledgeInfoListener(GetKnowledgeInfoListener listener) {
		// contains compares listeners with equals, so adding the same listener twice leaves a
		// single entry.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * 页面暂停时注销，恢复时再登记，别的详情页的通知不会送到它。
	 */
	public void RemoveGetKnowledgeInfoListener(GetKnowledgeInfoListener listener) {
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}

	public KnowledgeInfo getknowledgeInfo() {
		return knowledgeInfo;
	}

	/**
	 * 保存新的知识详情并通知所有监听器。
	 */
	public void notifyAll(KnowledgeInfo info) {
		// The detail is stored before the callbacks run, so a listener that calls getknowledgeInfo
		// gets the new value.
		knowledgeInfo = info;
		// 复制一份再通知，监听器在回调中登记新的监听器也不会出错
		for (GetKnowledgeInfoListener listener : new ArrayList<GetKnowledgeInfoListener>(listeners)) {
			listener.getKnowledgeInfoSuccess();
		}
	}

	/**
	 * 详情页关闭时清空详情和监听器。
	 */
	public void destroy() {
		knowledgeInfo = null;
		listeners.clear();
	}
}
