/*
 * Holds the integer codes the app uses for record, knowledge and file types, and maps them to
 * display names and format icons. Knowledge types and file types are separate code spaces that
 * share some names, so one number means different things in each: 3 is Video as a knowledge type
 * but Excel as a file type. Each lookup falls back to a default, either the unknown name or the
 * generic icon, for any code it does not list.
 */
package com.dradador.module.common;

import com.dradador.elearning.R;

/**
 * 知识库相关常量
 * 
 *
 */
public class KnowledgeConstants
{
	/**
	 * Ordinary knowledge records use a positive code, while lesson records inside a package or
	 * screen course use negative codes, which keeps the two apart.
	 */
	public static final int RECORDTYPE_KNOWLEDGE = 1;
	
	public static final int RECORDTYPE_LESSONOFPACKAGE = -1;
	public static final int RECORDTYPE_LESSONOFSCREEN = -2;
	
	/**
	 * Codes 1 to 7; pass these to getKnowledgeTypeName, not FileType values.
	 */
	public static class KnowledgeType {
		public static final int Article = 1;
		public static final int Document = 2;
		public static final int Video = 3;
		public static final int Zip = 4;
		public static final int Problem = 5;
		public static final int Course = 6;
		public static final int Exam = 7;
	}
	
	/**
	 * 文件类型
	 * 
	 *
	 */
	public static class FileType {
		
		/**
		 * Codes 1 to 17, read from item.fileType. FlowMonitorDialog treats Word, Excel, PPT, Pdf
		 * and Txt as documents, and Video and ScreenCourse as video.
		 */
		public static final int Article = 1;
		public static final int Word = 2;
		public static final int Excel = 3;
		public static final int Pdf = 4;
		public static final int Txt = 5;
		public static final int PPT = 6;
		public static final int Image = 7;
		public static final int Audio = 8;
		public static final int Video = 9;
		public static final int Zip = 10;
		public static final int Problem = 11;
		public static final int CoursePackage = 12;
		public static final int InteractionCourse = 13;
		public static final int ScormCourse = 14;
		public static final int ScreenCourse = 15;
		public static final int Exam = 16;
		public static final int OnlineCourse = 17;
	}
	
	/**
	 * 知识类型
	 */
	public static String getKnowledgeTypeName(int type)
	{
		// Any code outside 1 to 7, including file-type codes above 7, returns the unknown name.
		switch(type)
		{
		
		case KnowledgeType.Article:
			return "文章";
		case KnowledgeType.Document:
			return "文档";
		case KnowledgeType.Video:
			return "视频";
		case KnowledgeType.Zip:
			return "zip包";
		case KnowledgeType.Problem:
			return "问题";
		case KnowledgeType.Course:
			return "课程";
		case KnowledgeType.Exam:
			return "测评";
		}
		return "未知";
	}
	
	/**
	 * 文件类型
	 */
	public static String getFileTypeName(int filetype)
	{
		switch(filetype)
		{
		case FileType.Article:
			return "文章";
		case FileType.Word:
			return "Word";
		case FileType.Excel:
			return "Excel";
		case FileType.Pdf:
			return "PDF";
		case FileType.Txt:
			return "记事本";
		case FileType.PPT:
			return "PPT";
		case FileType.Image:
			return "图片";
		case FileType.Audio:
			return "音频";
		case FileType.Video:
			return "视频";
		case FileType.Zip:
			return "压缩包";
		case FileType.Problem:
			return "问题";
		case FileType.CoursePackage:
			return "课程包";
		case FileType.InteractionCourse:
		// Interaction and SCORM courses share one display name, and ScreenCourse below shows the
		// same name as Video.
		case FileType.ScormCourse:
			return "互动课件";
		case FileType.ScreenCourse:
			return "视频";
		case FileType.Exam:
			return "测评";
		case FileType.OnlineCourse:
			return "在线课程";
		}
		return "未知";
	}	
	
	/**
	 * 文件类型对应的图片
	 */
	public static int getFileTypeImageRes(int filetype)
	{
		// Starts as the generic icon, so codes without a case, such as Image (7) and Zip (10),
		// keep it.
		int imgres = R.drawable.format_ufo;
		switch(filetype)
		{
		case KnowledgeConstants.FileType.Article:
			imgres = R.drawable.format_article;
			break;
		case KnowledgeConstants.FileType.Pdf:
			imgres = R.drawable.format_pdf;
			break;
		case KnowledgeConstants.FileType.ScreenCourse:
			imgres = R.drawable.format_screen;
			break;
		case KnowledgeConstants.FileType.Video:
			imgres = R.drawable.format_video;
			break;
			
		case KnowledgeConstants.FileType.PPT:
			imgres = R.drawable.format_ppt;
			break;
		case KnowledgeConstants.FileType.Txt:
			imgres = R.drawable.format_txt;
			break;
		case KnowledgeConstants.FileType.Excel:
			imgres = R.drawable.format_xls;
			break;
			
		case KnowledgeConstants.FileType.Word:
			imgres = R.drawable.format_doc;
			break;
			
		case KnowledgeConstants.FileType.Audio:
			imgres = R.drawable.format_audio;
			break;
			
		case KnowledgeConstants.FileType.CoursePackage:
			imgres = R.drawable.format_package;
			break;
			
		case KnowledgeConstants.FileType.Problem:
			imgres = R.drawable.format_problem;
			break;

		case KnowledgeConstants.FileType.InteractionCourse:
		// Both course kinds share the interaction icon, whereas ScreenCourse and Video get
		// separate icons even though getFileTypeName gives them one name.
		case KnowledgeConstants.FileType.ScormCourse:
			imgres = R.drawable.format_interaction;
			break;
		case KnowledgeConstants.FileType.Exam:
			imgres = R.drawable.format_exam;
			break;
			
		case KnowledgeConstants.FileType.OnlineCourse:
			imgres = R.drawable.format_online;
			break;
		}
		return imgres;
	}
}
