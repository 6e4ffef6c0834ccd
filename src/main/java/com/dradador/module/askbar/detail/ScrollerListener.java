/*
 * Single callback taking an int flag; AskDetailActivity's scrollCompute treats 0 as the collapsed
 * header.
 */
package com.dradador.module.askbar.detail;

/**
 * 滚拉联动监听：可滚拉布局显示时回调 scrollCompute(1)，隐藏时回调 scrollCompute(0)。
 */
public interface ScrollerListener {
	void scrollCompute(int visible);
}
