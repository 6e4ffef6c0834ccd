/*
 * Pairs an uploaded image address with whether its delete button shows; both upload handlers shown
 * create it with true.
 */
package com.dradador.module.askbar.bean;

/**
 * 提问/回答时上传的图片附件。
 */
public class QuestionAttachBean {
	/** 上传后服务端返回的图片地址（含 "Media" 路径段） */
	public String url;
	/** 是否显示删除按钮 */
	public boolean isShow;

	public QuestionAttachBean(String url, boolean isShow) {
		this.url = url;
		this.isShow = isShow;
	}
}
