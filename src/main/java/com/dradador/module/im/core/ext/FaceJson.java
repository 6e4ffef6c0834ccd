/*
 * Field holder whose capitalised names match the JSON keys exactly, so a JSON mapper can bind them
 * without renaming.
 */
package com.dradador.module.im.core.ext;

/**
 * 消息中的表情或图片描述（与服务器约定的字段名，首字母大写）
 */
public class FaceJson {
	/** 表情为 "序号#名称.gif"，图片为上传时的标识 */
	public String ID;

	/** 在文字中的位置 */
	public int Position;

	/** 在同一条消息中的顺序 */
	public int Sequence;

	/** 0：图片，1：表情，2：语音（见 RFTUtils.TYPE_*） */
	public int SendImageType;

	public boolean IsFace;

	public int Width;

	public int Height;

	public String ServerURL;

	public String LocalURL;
}
