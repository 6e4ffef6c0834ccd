package com.dradador.module;

/**
 * 应用模块：由 Framework 加载时调用 init()，卸载时调用 destroy()。
 */
public interface Module {
	/**
	 * Called when Framework loads the module; undo its setup in destroy().
	 */
	void init();

	void destroy();
}
