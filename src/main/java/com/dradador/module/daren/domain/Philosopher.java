/*
 * One ranking row as plain public fields.
 */
package com.dradador.module.daren.domain;

/**
 * 排行榜条目（达人），字段名与服务端 JSON 键一致；名次即在列表中的位置。
 */
public class Philosopher {
	public String CnName;
	public String DepartmentName;
	public String HeadPictureURL;
	/** 分享次数 */
	public int ShareCount;
	/** 学分 */
	public double StudyScore;
}
