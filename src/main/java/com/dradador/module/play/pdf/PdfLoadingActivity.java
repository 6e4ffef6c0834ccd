/*
 * Shows a full-screen progress wheel while one download item finishes, then opens it in
 * PDFReaderActivity. onCreate calls stopAllwithoutFailed on the shared download module, reads the
 * item and ids from the intent, and starts it through DownloadHelper. Status and percent callbacks
 * from the module drive the wheel, the handler and the reader launch. onBackPressed and onDestroy
 * both call proceedAllwithoutFailed to pair with onCreate, and the back path also stops this item
 * unless it succeeded.
 */
package com.dradador.module.play.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradador.android.widget.ProgressWheel;
import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

import java.io.File;

public class PdfLoadingActivity extends Activity implements DownloadModule.DownloadListener, DownloadHelper.DownloadOrnotListener{
	private DownloadModule downloadModule;
	public static final int FLUSH = 1000;
	private ProgressWheel progressBar;
	/**
	 * Read from the "downloadItem" extra; if it is null, onBackPressed throws inside its try and
	 * the catch lets the back press still complete.
	 */
	private DownloadItem result = null;
	private String knowledgeID;
	private String viewUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏

		setContentView(R.layout.dradador_initpdflayout);
		downloadModule = App.getDownloadModule();
		downloadModule.stopAllwithoutFailed();
		progressBar = (ProgressWheel) findViewById(R.id.progressBar);
		result = (DownloadItem) getIntent().getSerializableExtra("downloadItem");
		knowledgeID = this.getIntent().getStringExtra("knowledgeID");
		viewUrl = this.getIntent().getStringExtra("viewUrl");
		// confirmDownload is the callback through which the helper can report that the user
		// declined.
		DownloadHelper.getDownloadHelper().begin(this, result, true);
	}
	@Override
	public void onBackPressed() {
		try {
			// 下载完成状态（13）不stop
			if (result.status != DownloadModule.DOWNLOAD_SUCCESS) {
				downloadModule.stop(result.id);
			}

			downloadModule.proceedAllwithoutFailed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	public void onStatusChanged(DownloadItem item) {
		// INIT and FAILED go through the handler, whose no-argument constructor binds it to the
		// thread that built the activity, so the toast and finish run there.
		if (item.status == DownloadModule.DOWNLOAD_INIT) {
			handler.sendEmptyMessage(DownloadModule.DOWNLOAD_INIT);
		}
		if (item.status == DownloadModule.DOWNLOAD_FAILED) {
			handler.sendEmptyMessage(DownloadModule.DOWNLOAD_FAILED);
		}

		if (item.status == DownloadModule.DOWNLOAD_SUCCESS) {
			openPDFReader(item.filePath);
			finish();
		}
	}

	@Override
	public void onPercentChanged(DownloadItem item, int percent) {
		// Scales percent 0–100 to the wheel's 0–360 range, e.g. 50 gives 180.
		progressBar.setProgress((int) (percent*3.6), "\u4e0b\u8f7d\u5b8c\u6210");
	}

	@Override
	protected void onResume() {
		// Registered on each resume and removed in onStop, so callbacks stop while the activity is
		// hidden.
		App.getDownloadModule().addListener(this);
		DownloadHelper.getDownloadHelper().addDownloadOrnotListener(this);
		if (result != null) {
			// Rechecks the live item so a download that finished while the activity was hidden
			// opens at once.
			DownloadItem item = App.getDownloadModule().getItem(result.id);
			if (item != null) {
				if (item.status == DownloadModule.DOWNLOAD_SUCCESS) {
					openPDFReader(item.filePath);
					finish();
				}
			}

		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		App.getDownloadModule().removeListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		App.getDownloadModule().proceedAllwithoutFailed();
		DownloadHelper.getDownloadHelper().removeDownloadOrnotListener();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message finishes the activity; only INIT and FAILED show a toast first.
			switch (msg.what) {
				case DownloadModule.DOWNLOAD_INIT:
				case DownloadModule.DOWNLOAD_FAILED:
					Toast.makeText(PdfLoadingActivity.this, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}

			PdfLoadingActivity.this.finish();
		};
	};

	@Override
	public void confirmDownload(boolean download) {
		// A declined download has nothing to show, so the loader closes.
		if(!download){
			finish();
		}
	}
	
	public void openPDFReader(String pdfUri){
		File file = new File(pdfUri);
		if(file.exists()){
			Intent intent =new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			// The file goes through FileEnDecryptManager's Initdecrypt before the reader is
			// started.
			FileEnDecryptManager.getInstance().Initdecrypt(file.getAbsolutePath());
			intent.putExtra("knowledgeID", knowledgeID);
			intent.putExtra("viewUrl", viewUrl);
			intent.setClass(this, PDFReaderActivity.class);
			startActivity(intent);
		}else{
			Toast.makeText(PdfLoadingActivity.this, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
		}
		// Finishes whether or not the file existed.
		finish();
	}
}
