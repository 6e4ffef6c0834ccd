package com.dradador.module.common.knowledgedetail.domain;

/**
 * 三分屏课程的参考资料
 */
public class ReferenceDataInfo {

	//标题
	public String Title;

	//附件类型
	public int Type;

	//文件存放的相对路径
	public String HttpServerFilePath;

}
