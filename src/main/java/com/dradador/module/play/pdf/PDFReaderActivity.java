/*
 * Concrete PDF reader: it supplies a DecodeServiceBase over PdfContext to BaseViewerActivity and
 * ties the tracking helper to the lifecycle. Tracking starts on every resume, pauses on pause, and
 * stops on destroy. Before the base class recycles the decode service, onDestroy also clears
 * FileEnDecryptManager and calls the download module's proceedAllwithoutFailed.
 */
package com.dradador.module.play.pdf;

import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.module.App;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;
import com.dralaren.document.DecodeService;
import com.dralaren.document.DecodeServiceBase;

import org.vudroid.pdfdroid.codec.PdfContext;

public class PDFReaderActivity extends BaseViewerActivity {

	@Override
	protected DecodeService createDecodeService() {
		return new DecodeServiceBase(new PdfContext());
	}
	
	@Override
	protected void onResume() {
		// Runs before the base onResume, so tracking restarts each time the reader returns to the
		// foreground, not only on creation.
		PointSystemStudyTrackHelper.getHelper().start(this, knowledgeID, viewUrl, FileType.PDF);
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		FileEnDecryptManager.getInstance().clear();
		App.getDownloadModule().proceedAllwithoutFailed();
		PointSystemStudyTrackHelper.getHelper().stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		PointSystemStudyTrackHelper.getHelper().pause();
		super.onPause();
	}
}
