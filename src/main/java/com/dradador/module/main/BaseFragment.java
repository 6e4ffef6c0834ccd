/*
 * Base for the app's SherlockFragment screens. It adds a shared loading dialog kept in a protected
 * field.
 */
package com.dradador.module.main;

import android.app.ProgressDialog;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Fragment基类，提供加载中对话框。
 */
public class BaseFragment extends SherlockFragment {

	protected ProgressDialog progress;

	/**
	 * 显示“加载中”对话框，由子类在结果返回后dismiss。
	 */
	protected void iniProgress() {
		// Each call creates and shows a new dialog and overwrites the field; theme 0 selects the
		// default dialog theme.
		progress = new ProgressDialog(getActivity(), 0);
		progress.setIndeterminate(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("加载中...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}
}
