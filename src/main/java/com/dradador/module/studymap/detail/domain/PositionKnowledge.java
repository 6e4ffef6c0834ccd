package com.dradador.module.studymap.detail.domain;

import com.dradador.module.common.knowledgedetail.domain.PackageKnowledgeInfo;

/**
 * 岗位下的知识：与课程包中的知识同一结构(ID、标题、类型、地址、学习进度和学分)。
 */
public class PositionKnowledge extends PackageKnowledgeInfo {
}
