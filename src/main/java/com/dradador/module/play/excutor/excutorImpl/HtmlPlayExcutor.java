/*
 * Opens an HTML learning item. play() checks that the HTML text is non-empty and, if so, starts
 * HTMLReaderActivity with the text, download item, knowledge ID, view URL and source type as
 * intent extras. Empty or null content only shows the unsupported-type toast.
 */
package com.dradador.module.play.excutor.excutorImpl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.play.html.HTMLReaderActivity;

/**
 * 播放html为后缀的文件
 */
public class HtmlPlayExcutor extends AbsPlayExcutor {
    private String content;
    private DownloadItem downloadItem;
    private String knowledgeID;
    private String viewUrl;
    private int sourceType;

    public HtmlPlayExcutor(Context context, String content, DownloadItem downloadItem, String knowledgeID, String viewUrl, int sourceType) {
        super(context);
        this.content = content;
        this.downloadItem = downloadItem;
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
        this.sourceType = sourceType;
    }

    @Override
    public void play() {
        openHTMLReader();
    }

    private void openHTMLReader() {

        // HTMLReaderActivity calls toString() on the "content" extra, so this guard keeps a null
        // string from reaching it.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent it = new Intent(context, HTMLReaderActivity.class);
        // HTMLReaderActivity.onCreate reads content, knowledgeID, viewUrl and sourceType back by
        // these exact keys, so renaming a key here breaks the reader.
        it.putExtra("content", content);
        it.putExtra("downloadItem", downloadItem);
        it.putExtra("knowledgeID", knowledgeID);
        it.putExtra("viewUrl", viewUrl);
        it.putExtra("sourceType", sourceType);
        context.startActivity(it);
    }
}
