/*
 * Holds one advertisement as three public strings: an image URL, a type code meant to be compared
 * against the three TPYE_ constants, and a body whose meaning depends on that type.
 */
package com.dradador.module.home.domain;

public class Ad {

	public static final String TPYE_LINK = "1"; //外部链接，打开浏览器
	public static final String TPYE_HTML = "2"; //服务器静态资源，打开网页
	public static final String TPYE_KNOWLEDGE = "3"; //企业专家知识集合
	
	public String AdImage; // 广告图片URL
	public String AdType; // 广告类型
	public String AdBody;// 广告内容
	
	public Ad(String AdImage, String AdType, String AdBody) {
		super();
		this.AdImage = AdImage;
		this.AdType = AdType;
		this.AdBody = AdBody;
	}
	public Ad(){
		
	}

}
