/*
 * A serializable record of one knowledge item, filled from the service's Data array by the
 * Jackson-based JsonUtils. Its public fields are matched to JSON keys by name, and the no-argument
 * constructor lets the mapper create instances.
 */
package com.dradador.module.findknowledge.domain;

import java.io.Serializable;

public class Knowledge implements Serializable {

	public String ID;
	public String ImageUrl;
	public int KnowledgeType;
	public int FileType;
	public String Title;
	public int ReadCount;
	public int StudyPersonCount;
	public String HttpServerFilePath;
	public String ViewUrl;
	public String CreateDate;
	public String CreateUserName;
	public String SourceID;
	public int TotalCommentScore;
	/**
	 * CommentCount and PageSize are Strings, unlike the int counters around them.
	 */
	public String CommentCount;
	public String PageSize;
	public int PreviewLength;
	public int AverageCommentScore;
	public String KnowledgeFileUrl;
	public int StandardStudyScore;

	public Knowledge() {
	}

}
