/*
 * Pairs a header row, fixed at construction, with a public list of item rows that starts empty and
 * is filled by callers.
 */
package com.dradador.module.studyplan.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划中的一个阶段(Type 为 "phase" 的行)及其下的知识(Type 为 "task" 的行)。
 */
public class KnowledgeGroup {

	private KnowledgeInsidePlan groupInfo;

	public List<KnowledgeInsidePlan> sublists = new ArrayList<KnowledgeInsidePlan>();

	public KnowledgeGroup(KnowledgeInsidePlan groupInfo) {
		this.groupInfo = groupInfo;
	}

	public KnowledgeInsidePlan getGroupInfo() {
		return groupInfo;
	}
}
