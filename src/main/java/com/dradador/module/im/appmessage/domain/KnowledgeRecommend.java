/*
 * Plain holder for one knowledge recommendation item, filled by parsing the msgparam JSON of an
 * app message.
 */
package com.dradador.module.im.appmessage.domain;

public class KnowledgeRecommend {
	public String ID;
	public int KnowledgeType;
	public String KnowledgeTypeName;
	public String Title;
	public String ImageUrl;
	public String Size;
	public String CreateID;
	public String CreateName;
	public String CreatePhoto;
	public String CreateDate;
	public String ViewUrl;
	public String SourceID;
	public int FileType;

}
