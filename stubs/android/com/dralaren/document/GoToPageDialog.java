/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 跳转到页：输入1到总页数之间的页码，文档视图跳到该页。界面在代码中构建。
 */
public class GoToPageDialog extends Dialog {
	private final DocumentView documentView;
	private final DecodeService decodeService;
	private final EditText pageNumberTextEdit;

	public GoToPageDialog(Context context, DocumentView documentView, DecodeService decodeService) {
		super(context);
		this.documentView = documentView;
		this.decodeService = decodeService;
		setTitle("跳转到页");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(20, 10, 20, 10);

		pageNumberTextEdit = new EditText(context);
		pageNumberTextEdit.setId(com.dralaren.R.id.pageNumberTextEdit);
		pageNumberTextEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		pageNumberTextEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		pageNumberTextEdit.setHint("1-" + decodeService.getPageCount());
		pageNumberTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					goToPageAndDismiss();
					return true;
				}
				return false;
			}
		});
		layout.addView(pageNumberTextEdit, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button goToButton = new Button(context);
		goToButton.setId(com.dralaren.R.id.goToButton);
		goToButton.setText("跳转");
		goToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPageAndDismiss();
			}
		});
		layout.addView(goToButton);

		setContentView(layout);
	}

	private void goToPageAndDismiss() {
		int pageCount = decodeService.getPageCount();
		int pageNumber;
		try {
			pageNumber = Integer.parseInt(pageNumberTextEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			pageNumber = 0;
		}
		if (pageNumber < 1 || pageNumber > pageCount) {
			Toast.makeText(getContext(), "请输入1到" + pageCount + "之间的页码", Toast.LENGTH_SHORT).show();
			return;
		}
		documentView.goToPage(pageNumber - 1);
		dismiss();
	}
}
