/*
 * Holds the fields for one item to play; its single constructor fills them, and ExcutorFactory
 * reads them to pick and build a player.
 */
package com.dradador.module.play;

public class PlayItem {
	/**
	 * summary is the only field the constructor leaves unset, so it stays null.
	 */
	public String id, knowledgeID, downloadURL, title, imageURL, onlineURL, knowledgeName, createDate, createUserName, viewUrl, content, summary;
	/**
	 * The constructor always overwrites the default of 1 for knowledgeType.
	 */
	public int recordType, knowledgeType = 1, fileType, sourceType;

	public PlayItem(String id, String knowledgeID, int recordType, int knowledgeType, int fileType, String downloadURL, String title, String imageURL, 
			String onlineURL, String knowledgeName, String createDate, String createUserName, String viewUrl, int sourceType,String content) {
		this.id = id;
		this.knowledgeID = knowledgeID;
		this.recordType = recordType;
		this.knowledgeType = knowledgeType;
		this.fileType = fileType;
		this.downloadURL = downloadURL;
		this.title = title;
		this.imageURL = imageURL;
		this.onlineURL = onlineURL;
		this.knowledgeName = knowledgeName;
		this.createDate = createDate;
		this.createUserName = createUserName;
		this.viewUrl = viewUrl;
		this.sourceType = sourceType;
		this.content=content;
	}

}
