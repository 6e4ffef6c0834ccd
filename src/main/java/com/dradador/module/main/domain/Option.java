/*
 * Base of the navigation item types. number starts at 0 because the constructor leaves it unset.
 */
package com.dradador.module.main.domain;

/**
 * 导航项：id为标题字符串资源(同时作为导航键)，image为图标，number为角标数字。
 */
public abstract class Option {
	public int id;
	public int image;
	public int number;

	public Option(int id, int image) {
		this.id = id;
		this.image = image;
	}
}
