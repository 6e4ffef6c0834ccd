/*
 * Adds nothing to Option; only its type tells a handler to treat it as a dialog action.
 */
package com.dradador.module.main.domain;

/**
 * 弹出对话框的导航项(检查更新、注销、退出)，按id分发
 */
public class DialogOption extends Option {

	public DialogOption(int id, int image) {
		super(id, image);
	}
}
