/*
 * Starts PlayVideoActivity for a knowledge item's video. play() picks the downloaded file when the
 * download item reports success, and the online URL otherwise. Both paths need a non-empty online
 * URL and rewrite any ".flv" in it to ".mp4". Both pass the title, knowledge ID, view URL, source
 * type and download item as extras. The online path also needs the network to be available.
 */
package com.dradador.module.play.excutor.excutorImpl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.play.video.PlayVideoActivity;

/**
 * 播放视频文件
 */
public class VideoPlayExcutor extends AbsPlayExcutor {

    private String knowledgeName;
    private String onlineURL;
    private DownloadItem downloadItem;
    private String knowledgeID;
    private String viewUrl;
    private int sourceType;

    public VideoPlayExcutor(Context context, String onlineURL, DownloadItem downloadItem, String knowledgeName, String knowledgeID, String viewUrl, int sourceType) {
        super(context);
        this.onlineURL = onlineURL;
        this.downloadItem = downloadItem;
        this.knowledgeName = knowledgeName;
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
        this.sourceType = sourceType;
    }

    @Override
    public void play() {
        // 13: download finished
        if (downloadItem != null && DownloadModule.DOWNLOAD_SUCCESS == downloadItem.status) {
            // Only this branch reads downloadItem.filePath; the status check above has already
            // shown the item to be non-null.
            openlocalVideo();
        } else {
            onlineVideo();
        }
    }

    /**************************************
     * method name: openlocalVideo
     * description: 用于播放下载的文件
     **************************************/
    public void openlocalVideo() {
        Intent it = new Intent(context, PlayVideoActivity.class);
        // The online URL is still required here even though the local file path is what gets
        // played; an empty one ends in the unsupported-type toast.
        if (onlineURL != null && !"".equals(onlineURL)) {
            if (onlineURL.indexOf(".flv") != -1) {
                onlineURL = onlineURL.replace(".flv", ".mp4");
            }
            FileEnDecryptManager.getInstance().Initdecrypt(downloadItem.filePath);
            it.putExtra("path", downloadItem.filePath);
            it.putExtra("downloadItem", downloadItem);
            it.putExtra("title", knowledgeName);
            it.putExtra("knowledgeID", knowledgeID);
            it.putExtra("viewUrl", viewUrl);
            it.putExtra("sourceType", sourceType);
            context.startActivity(it);
        } else {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
        }
    }

    /**************************************
     * method name: onlineVideo
     * description: 用于在线播放
     **************************************/
    public void onlineVideo() {
        if (!App.getNetModule().isAvailable()) {
            Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent(context, PlayVideoActivity.class);
        if (onlineURL != null && !"".equals(onlineURL)) {
            if (onlineURL.indexOf(".flv") != -1) {
                onlineURL = onlineURL.replace(".flv", ".mp4");
            }
            // For online play the path extra is the URL itself, while openlocalVideo passes the
            // downloaded file path under the same key.
            it.putExtra("path", onlineURL);
            // downloadItem can be null here, since this branch is also reached when no item
            // exists.
            it.putExtra("downloadItem", downloadItem);
            it.putExtra("title", knowledgeName);
            it.putExtra("knowledgeID", knowledgeID);
            it.putExtra("viewUrl", viewUrl);
            it.putExtra("sourceType", sourceType);
            context.startActivity(it);
        } else {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
        }
    }
}
