/*
 * Opens a PDF for reading. openPdf() rejects an empty URL, or one whose text after the last dot is
 * not exactly "pdf". A finished download opens its local file in PDFReaderActivity. Otherwise, if
 * the network is available, the item is given the URL and sent to PdfLoadingActivity.
 * openPDFReader() checks that the file exists and initialises decryption on it before starting the
 * reader.
 */
package com.dradador.module.play.excutor.excutorImpl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.play.pdf.PDFReaderActivity;
import com.dradador.module.play.pdf.PdfLoadingActivity;

import java.io.File;

/**
 * 播放pdf格式文件
 */
public class PdfPlayExcutor extends AbsPlayExcutor {
    private DownloadItem downloadItem;
    private String downloadURL;
    private String knowledgeID;
    private String viewUrl;
    public PdfPlayExcutor(Context context, String downloadURL, DownloadItem downloadItem, String knowledgeID, String viewUrl) {
        super(context);
        this.downloadItem = downloadItem;
        this.downloadURL = downloadURL;
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
    }

    @Override
    public void play() {
        openPdf();
    }

    public void openPdf() {
        if (TextUtils.isEmpty(downloadURL)) {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no dot, lastIndexOf gives -1 and the whole URL becomes the suffix. For "a/b.PDF"
        // the suffix is "PDF", which fails the case-sensitive check below.
        String suffix = downloadURL.substring(downloadURL.lastIndexOf(".") + 1);
        if (!"pdf".equals(suffix)) {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
            return;
        }

        // 13: download finished
        if (downloadItem != null && DownloadModule.DOWNLOAD_SUCCESS == downloadItem.status) {
            // A finished download is read from its filePath without checking the network.
            openPDFReader(downloadItem.filePath);
            return;
        }

        if (!App.getNetModule().isAvailable()) {
            Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Pauses the calling thread for one second before the loading screen starts; an
            // interrupt is only printed and the launch still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent it = new Intent(context, PdfLoadingActivity.class);
        // The URL is written onto the item itself, so PdfLoadingActivity receives it inside the
        // downloadItem extra rather than as a separate key.
        downloadItem.url = downloadURL;
        it.putExtra("knowledgeID", knowledgeID);
        it.putExtra("viewUrl", viewUrl);
        it.putExtra("downloadItem", downloadItem);
        context.startActivity(it);
    }

    /**************************************
     * method name: openPDFReader
     * description: 用于本地文件阅读
     **************************************/
    public void openPDFReader(String pdfUri) {
        File objFile = new File(pdfUri);
        if (objFile.exists()) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromFile(objFile));
            FileEnDecryptManager.getInstance().Initdecrypt(objFile.getAbsolutePath());
            it.putExtra("knowledgeID", knowledgeID);
            it.putExtra("viewUrl", viewUrl);
            // The file: URI set as the intent data is kept when setClass targets
            // PDFReaderActivity, so the reader gets both the URI and the extras.
            it.setClass(context, PDFReaderActivity.class);

            context.startActivity(it);
        } else {
            // A finished download whose file is no longer on disk gets the same unsupported-type
            // toast as a bad URL.
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
        }
    }
}
