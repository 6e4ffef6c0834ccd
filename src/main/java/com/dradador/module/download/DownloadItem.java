/*
 * A download record with public fields. The full constructor sets only the knowledge fields; the
 * file, progress, time, show and manual fields keep their defaults until they are filled in later,
 * and status starts at DOWNLOAD_INIT. toString returns the id, which serves as the record's key.
 */
package com.dradador.module.download;

import java.io.Serializable;

/**
 * 一条下载记录：知识的信息、文件地址与本地路径、下载进度和状态（见DownloadModule的状态码）。
 * 由JsonDownloadItemProvider以JSON保存，也通过Intent传递。
 */
public class DownloadItem implements Serializable {
	/**
	 * A fixed version number keeps items that were serialized earlier readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String knowledgeID;
	/** 1: 单个知识，-1: 课程包中的课程 */
	public int recordType;
	public int knowledgeType;
	public int fileType;
	/** 下载地址 */
	public String url;
	public String title;
	public String imageURL;
	public String httpServerFilePath;
	public String knowledgeName;
	public String createDate;
	public String createUserName;
	public String viewUrl;
	public int sourceType;
	public String content;
	/** 0: 在下载列表中显示，1: 隐藏（只为播放而下载） */
	public int show;
	public String fileName;
	public String filePath;
	public String fileSize;
	public long currentSize;
	public long totalSize;
	/** 加入下载或下载完成的时间（毫秒） */
	public long time;
	/**
	 * A new item, from either constructor, starts in the initial state.
	 */
	public int status = DownloadModule.DOWNLOAD_INIT;
	/** 1: 手动暂停，不自动继续 */
	public int manual;

	/**
	 * Leaves every field at its default, including a null id, so toString returns null until id is
	 * set.
	 */
	public DownloadItem() {
	}

	public DownloadItem(String id, String knowledgeID, int recordType,
			int knowledgeType, int fileType, String url, String title,
			String imageURL, String httpServerFilePath, String knowledgeName,
			String createDate, String createUserName, String viewUrl,
			int sourceType, String content) {
		this.id = id;
		this.knowledgeID = knowledgeID;
		this.recordType = recordType;
		this.knowledgeType = knowledgeType;
		this.fileType = fileType;
		this.url = url;
		this.title = title;
		this.imageURL = imageURL;
		this.httpServerFilePath = httpServerFilePath;
		this.knowledgeName = knowledgeName;
		this.createDate = createDate;
		this.createUserName = createUserName;
		this.viewUrl = viewUrl;
		this.sourceType = sourceType;
		this.content = content;
	}

	/**
	 * 条目的标识：AbsJsonItemProvider按toString()的值查找和删除。
	 */
	@Override
	public String toString() {
		// Two items with the same id count as the same record, and an item whose id is null
		// returns null here.
		return id;
	}
}
